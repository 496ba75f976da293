/*
 * Draws three concentric rings plus a sweep gradient that rotates. onDraw animates the view by
 * advancing angle and scheduling another draw roughly every 16 ms. angle is the only state carried
 * from one frame to the next. onSizeChanged rebuilds the gradient so its centre stays at the
 * view's centre.
 */
package com.selvidex.belgium.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

/**
 * The radar's scan graphic: rings around the centre and a sweep that turns while the view is
 * drawn.
 */
public class RadarView extends View {

    private Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint sweepPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float angle;

    public RadarView(Context context) {
        this(context, null);
    }

    public RadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        // Two dp converted to pixels, for example 4 px at density 2.
        ringPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        ringPaint.setColor(0x40FFFFFF);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The gradient's centre has to match the circle centre used in onDraw; until the first
        // size change the sweep paint has no shader.
        sweepPaint.setShader(new SweepGradient(w / 2f, h / 2f, Color.TRANSPARENT, 0x80FFFFFF));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        for (int i = 1; i <= 3; i++) {
            // Rings are drawn at one, two and three thirds of the radius, each pulled in by the
            // stroke width so the outer stroke stays inside the view; with radius 150 and stroke 4
            // they land at 46, 96 and 146.
            canvas.drawCircle(cx, cy, radius * i / 3 - ringPaint.getStrokeWidth(), ringPaint);
        }
        // save and restore keep the rotation limited to the sweep, so the rings on the next frame
        // are not rotated.
        canvas.save();
        canvas.rotate(angle, cx, cy);
        canvas.drawCircle(cx, cy, radius, sweepPaint);
        canvas.restore();
        // one turn every 3 s at 60 frames a second
        angle = (angle + 2) % 360;
        // Every frame schedules the next one, so the animation continues for as long as the view
        // is drawn.
        postInvalidateDelayed(16);
    }
}
