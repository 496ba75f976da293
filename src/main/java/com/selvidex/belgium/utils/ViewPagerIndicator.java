package com.selvidex.belgium.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Row of dots, one per page of a ViewPager, with the dot of the current page in the theme's
 * accent colour and the others faded.
 */
public class ViewPagerIndicator extends LinearLayout {

    private int selectedColor;

    public ViewPagerIndicator(Context context) {
        this(context, null);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        TypedArray theme = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        selectedColor = theme.getColor(0, Color.DKGRAY);
        theme.recycle();
    }

    /**
     * Shows one dot per page of the pager's adapter and follows the pager's page changes.
     */
    public void setupWithViewPager(ViewPager viewPager) {
        removeAllViews();
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        int count = viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(size / 2, 0, size / 2, 0);
            addView(dot, params);
        }
        select(viewPager.getCurrentItem());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
    }

    private void select(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            // the other pages' dots at 40 % opacity
            dot.setColor(i == position ? selectedColor : (selectedColor & 0x00FFFFFF) | 0x66000000);
            getChildAt(i).setBackground(dot);
        }
    }
}
