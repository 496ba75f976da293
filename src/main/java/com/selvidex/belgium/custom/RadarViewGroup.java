package com.selvidex.belgium.custom;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.selvidex.belgium.been.Info;

import java.util.ArrayList;
import java.util.List;

/**
 * The radar: one dot per user given to setDatas, as far from the centre as the user is far
 * away relative to the farthest one, blue for sex true and pink otherwise. Tapping dot i reports
 * i; setCurrentShowItem enlarges one dot. Children from the layout (such as the scan graphic)
 * fill the whole view behind the dots.
 */
public class RadarViewGroup extends ViewGroup {

    /**
     * Told the key of the tapped dot.
     */
    public interface IRadarClickListener {
        void onRadarItemClick(int position);
    }

    // angle between consecutive dots, in radians (the golden angle), so dots spread evenly
    private static final double ANGLE_STEP = Math.PI * (3 - Math.sqrt(5));

    private IRadarClickListener iRadarClickListener;
    private List<View> dots = new ArrayList<>();
    private int dotSize;

    public RadarViewGroup(Context context) {
        this(context, null);
    }

    public RadarViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotSize = (int) (14 * getResources().getDisplayMetrics().density);
    }

    public void setiRadarClickListener(IRadarClickListener iRadarClickListener) {
        this.iRadarClickListener = iRadarClickListener;
    }

    /**
     * Adds one dot per entry, keyed like the entries.
     */
    public void setDatas(SparseArray<Info> datas) {
        removeOldView();
        float maxDistance = 0;
        for (int i = 0; i < datas.size(); i++) {
            maxDistance = Math.max(maxDistance, datas.valueAt(i).getDistance());
        }
        for (int i = 0; i < datas.size(); i++) {
            final int position = datas.keyAt(i);
            Info info = datas.valueAt(i);
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(info.getSex() ? 0xFF2196F3 : 0xFFE91E63);
            shape.setStroke(dotSize / 7, 0xFFFFFFFF);
            View dot = new View(getContext());
            dot.setBackground(shape);
            // where the dot goes: angle and share of the radius
            dot.setTag(new float[]{(float) (position * ANGLE_STEP), maxDistance > 0 ? info.getDistance() / maxDistance : 0});
            dot.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (iRadarClickListener != null) {
                        iRadarClickListener.onRadarItemClick(position);
                    }
                }
            });
            dots.add(dot);
            addView(dot);
        }
    }

    /**
     * Removes the dots of the previous setDatas.
     */
    public void removeOldView() {
        for (View dot : dots) {
            removeView(dot);
        }
        dots.clear();
    }

    /**
     * Enlarges the dot with this key and sets the others back to their size.
     */
    public void setCurrentShowItem(int position) {
        for (int i = 0; i < dots.size(); i++) {
            float scale = i == position ? 1.6f : 1f;
            dots.get(i).setScaleX(scale);
            dots.get(i).setScaleY(scale);
            if (i == position) {
                dots.get(i).bringToFront();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (dots.contains(child)) {
                child.measure(MeasureSpec.makeMeasureSpec(dotSize, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(dotSize, MeasureSpec.EXACTLY));
            } else {
                child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cx = (r - l) / 2;
        int cy = (b - t) / 2;
        // the nearest user sits a little off the centre, the farthest on the edge
        float minRadius = dotSize;
        float maxRadius = Math.min(cx, cy) - dotSize;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!dots.contains(child)) {
                child.layout(0, 0, r - l, b - t);
                continue;
            }
            float[] place = (float[]) child.getTag();
            float radius = minRadius + (maxRadius - minRadius) * place[1];
            int x = cx + (int) (radius * Math.cos(place[0])) - dotSize / 2;
            int y = cy + (int) (radius * Math.sin(place[0])) - dotSize / 2;
            child.layout(x, y, x + dotSize, y + dotSize);
        }
    }
}
