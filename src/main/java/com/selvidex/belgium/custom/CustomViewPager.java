/*
 * Measures each swipe's horizontal speed while forwarding every touch event to the standard
 * ViewPager, so paging behaves as in the parent.
 */
package com.selvidex.belgium.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {
    private float downX;
    private long downTime;
    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    /**
     * Holds the last measured speed, 0 until the first finger lift.
     */
    private float speed;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        float x = event.getX();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downTime = System.currentTimeMillis();
                downX = x;
                break;

            case MotionEvent.ACTION_MOVE:

                event.getX();

                break;

            // E.g. down at x=100, up at x=400 150 ms later: 300*1000/150 = 2000 px/s; leftward
            // swipes are negative, and a 0 ms gap divides by zero, giving Infinity or NaN.
            case MotionEvent.ACTION_UP:

                // horizontal swipe speed in pixels per second
                speed = (x - downX) * 1000 / (System.currentTimeMillis() - downTime);
                break;
        }

        return super.dispatchTouchEvent(event);
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }
}
