/*
 * Stand-in for MaterialTabs (it.neokree:MaterialTabs), which the registry does not serve.
 * Layout attributes (stubs/res): app:primaryColor (background), app:accentColor (the line under the
 * selected tab), app:textColor.
 */
package it.neokree.materialtabs;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of equally wide text tabs with a line under the selected one. Tapping a tab selects it and
 * tells the listeners; {@link #setSelectedNavigationItem(int)} only moves the selection.
 */
public class MaterialTabHost extends LinearLayout {
    private final List<MaterialTab> tabs = new ArrayList<>();
    private final Paint indicator = new Paint();
    private final int indicatorHeight;
    private final int textColor;
    private int selected;

    public MaterialTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaterialTabHost);
        setBackgroundColor(a.getColor(R.styleable.MaterialTabHost_primaryColor, Color.parseColor("#009688")));
        indicator.setColor(a.getColor(R.styleable.MaterialTabHost_accentColor, Color.WHITE));
        textColor = a.getColor(R.styleable.MaterialTabHost_textColor, Color.WHITE);
        a.recycle();
        indicatorHeight = Math.round(3 * getResources().getDisplayMetrics().density);
    }

    public MaterialTab newTab() {
        return new MaterialTab(getContext(), this, textColor);
    }

    public void addTab(MaterialTab tab) {
        tab.setPosition(tabs.size());
        tabs.add(tab);
        addView(tab.getView(), new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        setSelectedNavigationItem(selected);
    }

    /**
     * Any position is stored here without a range check, unlike MaterialTabs, which throws a
     * RuntimeException for a negative position.
     */
    public void setSelectedNavigationItem(int position) {
        selected = position;
        for (MaterialTab tab : tabs) {
            tab.getView().setAlpha(tab.getPosition() == position ? 1f : 0.6f);
        }
        invalidate();
    }

    void onTabClicked(MaterialTab tab) {
        MaterialTabListener listener = tab.getTabListener();
        if (tab.getPosition() == selected) {
            if (listener != null) listener.onTabReselected(tab);
            return;
        }
        MaterialTab previous = selected < tabs.size() ? tabs.get(selected) : null;
        setSelectedNavigationItem(tab.getPosition());
        if (previous != null && previous.getTabListener() != null) previous.getTabListener().onTabUnselected(previous);
        if (listener != null) listener.onTabSelected(tab);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (selected < tabs.size()) {
            View v = tabs.get(selected).getView();
            canvas.drawRect(v.getLeft(), getHeight() - indicatorHeight, v.getRight(), getHeight(), indicator);
        }
    }
}
