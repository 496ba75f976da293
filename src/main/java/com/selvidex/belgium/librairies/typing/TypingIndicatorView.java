/*
 * Draws three dots and moves the highlight one step on every draw, then schedules the next draw,
 * so the animation keeps running as long as the view keeps being drawn.
 */
package com.selvidex.belgium.librairies.typing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The "typing..." sign: three grey dots that light up one after the other while the view is
 * shown.
 */
public class TypingIndicatorView extends View {

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int activeDot;

    public TypingIndicatorView(Context context) {
        this(context, null);
    }

    public TypingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each dot sits in a third of the width; for a 60 by 20 view the radius is min(10, 10)
        // times 0.7, which is 7.
        float radius = Math.min(getWidth() / 6f, getHeight() / 2f) * 0.7f;
        for (int i = 0; i < 3; i++) {
            paint.setColor(i == activeDot ? Color.DKGRAY : Color.LTGRAY);
            canvas.drawCircle(getWidth() * (2 * i + 1) / 6f, getHeight() / 2f, radius, paint);
        }
        activeDot = (activeDot + 1) % 3;
        postInvalidateDelayed(400);
    }
}
