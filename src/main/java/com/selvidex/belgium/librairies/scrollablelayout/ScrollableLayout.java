package com.selvidex.belgium.librairies.scrollablelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Vertical layout whose first child is a header that scrolls away before the content below it
 * scrolls, and comes back once the content is scrolled to its top (as the helper tells). The
 * layout is made taller than its space by the header's height, so the children after the
 * header should share the rest by weight (e.g. a sticky tab row and a pager of height 0 and
 * weight 1).
 */
public class ScrollableLayout extends LinearLayout {

    private ScrollableHelper helper = new ScrollableHelper();
    private int maxY;
    private int touchSlop;
    private float downX, downY, lastY;
    // the gesture's direction is known once it passed the touch slop
    private boolean decided, vertical;
    // this layout, not the content, follows the finger
    private boolean headerScrolling;

    public ScrollableLayout(Context context) {
        this(context, null);
    }

    public ScrollableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public ScrollableHelper getHelper() {
        return helper;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View header = getChildAt(0);
        if (header != null) {
            measureChild(header, widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            maxY = header.getMeasuredHeight();
        }
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec) + maxY, MeasureSpec.EXACTLY));
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, Math.max(0, Math.min(y, maxY)));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = lastY = ev.getY();
                decided = vertical = headerScrolling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!decided && (Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop)) {
                    decided = true;
                    vertical = Math.abs(ev.getY() - downY) > Math.abs(ev.getX() - downX);
                }
                int dy = (int) (lastY - ev.getY());
                lastY -= dy;
                if (!vertical) {
                    break;
                }
                if ((dy > 0 && getScrollY() < maxY) || (dy < 0 && getScrollY() > 0 && helper.isTop())) {
                    if (!headerScrolling) {
                        headerScrolling = true;
                        // the content stops following this gesture
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                    scrollBy(0, dy);
                    return true;
                }
                if (headerScrolling) {
                    headerScrolling = false;
                    // the content takes the gesture over from here
                    MotionEvent down = MotionEvent.obtain(ev);
                    down.setAction(MotionEvent.ACTION_DOWN);
                    super.dispatchTouchEvent(down);
                    down.recycle();
                }
                break;
            default:
                if (headerScrolling) {
                    return true;
                }
        }
        return super.dispatchTouchEvent(ev);
    }
}
