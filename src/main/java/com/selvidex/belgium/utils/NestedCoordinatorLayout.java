/*
 * Acts as a nested-scrolling parent through CoordinatorLayout and as a nested-scrolling child of
 * its own parent through NestedScrollingChildHelper. Each callback from an inner scrolling view is
 * handled here first. It is then relayed with the child-side dispatch methods, which all delegate
 * to the helper. A single scroll can therefore move the behaviours here and then an outer
 * scrolling container in turn.
 */
package com.selvidex.belgium.utils;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;
import android.util.AttributeSet;
import android.view.View;

/**
 * CoordinatorLayout that can itself sit in a scrolling parent: the nested scrolls of its
 * children are passed on to that parent as well as handled here.
 */
public class NestedCoordinatorLayout extends CoordinatorLayout implements NestedScrollingChild {

    private NestedScrollingChildHelper childHelper;

    public NestedCoordinatorLayout(Context context) {
        this(context, null);
    }

    public NestedCoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        childHelper = new NestedScrollingChildHelper(this);
        // Without this call the helper stays disabled, and every dispatch to the outer parent does
        // nothing.
        setNestedScrollingEnabled(true);
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int axes, int type) {
        boolean handled = super.onStartNestedScroll(child, target, axes, type);
        // startNestedScroll runs even when a behaviour here already accepted, so the outer parent
        // is always asked; the scroll is taken if either side wants it.
        return startNestedScroll(axes) || handled;
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed, int type) {
        int[] superConsumed = new int[2];
        // Behaviours here consume first and the outer parent gets only the rest: for dy = 50, with
        // 20 used here and 30 by the parent, the child is told that 50 were consumed.
        super.onNestedPreScroll(target, dx, dy, superConsumed, type);
        int[] parentConsumed = new int[2];
        dispatchNestedPreScroll(dx - superConsumed[0], dy - superConsumed[1], parentConsumed, null);
        consumed[0] = superConsumed[0] + parentConsumed[0];
        consumed[1] = superConsumed[1] + parentConsumed[1];
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        super.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
        // The same consumed and unconsumed amounts seen here are passed on unchanged.
        dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, null);
    }

    @Override
    public void onStopNestedScroll(View target, int type) {
        super.onStopNestedScroll(target, type);
        // Ends the nested scroll with the outer parent once the inner one stops.
        stopNestedScroll();
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        // The outer parent is asked first; when it takes the fling, the behaviours here are not
        // asked.
        return dispatchNestedPreFling(velocityX, velocityY) || super.onNestedPreFling(target, velocityX, velocityY);
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        // Same order as the pre-fling: a true from the outer parent skips the behaviours here.
        return dispatchNestedFling(velocityX, velocityY, consumed) || super.onNestedFling(target, velocityX, velocityY, consumed);
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        // called by the View constructor, before the helper exists
        if (childHelper != null) {
            childHelper.setNestedScrollingEnabled(enabled);
        }
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        // Read back from the helper, which holds the enabled flag and the link to the outer
        // parent.
        return childHelper.isNestedScrollingEnabled();
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return childHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        childHelper.stopNestedScroll();
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return childHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return childHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return childHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return childHelper.dispatchNestedPreFling(velocityX, velocityY);
    }
}
