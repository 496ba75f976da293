/*
 * Stand-in for AutoScrollViewPager (cn.trinea.android.view.autoscrollviewpager), which the registry
 * does not serve.
 */
package cn.trinea.android.view.autoscrollviewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A ViewPager that, once started, turns to the next page every interval and wraps round after the
 * last one. It stops by itself when it is taken off the window.
 */
public class AutoScrollViewPager extends ViewPager {
    private long interval = 1500;

    private final Runnable scrollToNext = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            if (adapter != null && adapter.getCount() > 1) {
                setCurrentItem((getCurrentItem() + 1) % adapter.getCount(), true);
            }
            // posted to a detached view, the next turn waits until it is attached again
            postDelayed(this, interval);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Milliseconds between two page turns. */
    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void startAutoScroll() {
        removeCallbacks(scrollToNext);
        postDelayed(scrollToNext, interval);
    }
}
