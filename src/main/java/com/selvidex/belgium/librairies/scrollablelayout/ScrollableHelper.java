package com.selvidex.belgium.librairies.scrollablelayout;

import android.view.View;

/**
 * Tells a ScrollableLayout whether the scrolling view of the content shown now is at its top.
 */
public class ScrollableHelper {

    /**
     * Content (such as a pager page) that gives the view it scrolls.
     */
    public interface ScrollableContainer {
        View getScrollableView();
    }

    private ScrollableContainer currentContainer;

    public void setCurrentScrollableContainer(ScrollableContainer container) {
        currentContainer = container;
    }

    /**
     * True when the current view cannot scroll further up, or there is no view yet.
     */
    boolean isTop() {
        View view = currentContainer == null ? null : currentContainer.getScrollableView();
        return view == null || !view.canScrollVertically(-1);
    }
}
