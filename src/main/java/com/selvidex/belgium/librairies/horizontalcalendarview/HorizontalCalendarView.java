/*
 * Shows a previous control, a scrolling strip of day cells and a next control, side by side. build
 * regenerates models and strip children together, so models index i always describes strip child
 * i. selected and shownMonth both refer to that pair and are reset on every build. Taps go through
 * select and the listener. Any scroll runs reportMonth, which works out the first visible day from
 * the scroll offset and the fixed cell width.
 */
package com.selvidex.belgium.librairies.horizontalcalendarview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A horizontal strip of days, a year of them from today (or from an earlier selected day), with
 * optional previous/next controls that scroll it by a screen. A tap selects a day and reports it
 * through newDateSelected; the month of the first day in view is reported through
 * updateMonthOnScroll whenever it changes.
 */
public class HorizontalCalendarView extends LinearLayout {

    /**
     * Count of consecutive days built, beginning at the start day, so the last cell is 364 days
     * after it.
     */
    private static final int DAYS = 365;

    private HorizontalCalendarListener listener;
    private HorizontalScrollView scrollView;
    private LinearLayout strip;
    private TextView previous, next;
    private List<DayDateMonthYearModel> models = new ArrayList<>();
    /**
     * Index into both models and strip, or -1 when no day is selected.
     */
    private int selected = -1;
    // the month last reported, as "month year"
    private String shownMonth;
    private int accentColor;

    public HorizontalCalendarView(Context context) {
        this(context, null);
    }

    public HorizontalCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        TypedArray theme = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        // Accent colour taken from the theme, falling back to dark grey when none is defined;
        // select uses it as the background of the selected cell.
        accentColor = theme.getColor(0, Color.DKGRAY);
        theme.recycle();

        // Subclassed so that every scroll, whether by finger, by a control or by scrollTo,
        // rechecks the month in view.
        scrollView = new HorizontalScrollView(context) {
            @Override
            protected void onScrollChanged(int l, int t, int oldl, int oldt) {
                super.onScrollChanged(l, t, oldl, oldt);
                reportMonth();
            }
        };
        scrollView.setHorizontalScrollBarEnabled(false);
        strip = new LinearLayout(context);
        scrollView.addView(strip);
        previous = control("\u2039", -1);
        next = control("\u203A", 1);
        addView(previous);
        // Zero width with weight 1 gives the scroll view all the width left over by the two
        // controls.
        addView(scrollView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(next);
    }

    private TextView control(String arrow, final int direction) {
        TextView control = new TextView(getContext());
        control.setText(arrow);
        control.setTextSize(28);
        control.setPadding(dp(8), 0, dp(8), 0);
        control.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scrolls one viewport width, left for -1 and right for 1; HorizontalScrollView
                // stops at either end.
                scrollView.smoothScrollBy(direction * scrollView.getWidth(), 0);
            }
        });
        return control;
    }

    /**
     * Builds the strip from today, keeping the selected day if it is still in it.
     */
    public void Initialize() {
        build(Calendar.getInstance());
    }

    /**
     * Builds the strip with the given day (dd, month name, yyyy, as the model holds them; at
     * the given epoch seconds) selected and in view, without reporting it.
     */
    public void setDateSelected(String date, String month, String year, long timeSeconds) {
        // The strip starts today, or on the given day if that day is earlier. A date more than 364
        // days ahead falls outside the strip, so nothing gets selected.
        Calendar start = Calendar.getInstance();
        // Seconds are converted to milliseconds as a long, so large epoch values do not overflow.
        if (timeSeconds * 1000L < start.getTimeInMillis()) {
            start.setTimeInMillis(timeSeconds * 1000L);
        }
        build(start);
        for (int i = 0; i < models.size(); i++) {
            DayDateMonthYearModel model = models.get(i);
            if (model.date.equals(date) && model.month.equals(month) && model.year.equals(year)) {
                select(i);
                final int position = i;
                // Posted so the scroll runs after layout, once the cell's getLeft is known;
                // straight after build it would still be 0.
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.scrollTo(strip.getChildAt(position).getLeft(), 0);
                    }
                });
            }
        }
    }

    /**
     * Sets the listener and reports the month in view to it.
     */
    public void setContext(HorizontalCalendarListener listener) {
        this.listener = listener;
        // Clearing shownMonth makes reportMonth notify the new listener even when the month has
        // not changed.
        shownMonth = null;
        reportMonth();
    }

    public void showControls(boolean show) {
        previous.setVisibility(show ? VISIBLE : GONE);
        next.setVisibility(show ? VISIBLE : GONE);
    }

    private void build(Calendar start) {
        // The selected model is kept before clearing, so the same calendar day can be reselected
        // in the new strip; the match uses dd, MM and yyyy.
        DayDateMonthYearModel kept = selected >= 0 ? models.get(selected) : null;
        models.clear();
        strip.removeAllViews();
        selected = -1;
        shownMonth = null;
        // Runs after models has been cleared, so any scroll callback this triggers returns early
        // without reporting.
        scrollView.scrollTo(0, 0);
        // A single format call produces every part, split on '-': dd, full weekday, full month
        // name, MM, yyyy and short weekday, all in the default locale.
        SimpleDateFormat format = new SimpleDateFormat("dd-EEEE-MMMM-MM-yyyy-EEE");
        // Cloned so that advancing the day does not change the caller's Calendar.
        Calendar day = (Calendar) start.clone();
        for (int i = 0; i < DAYS; i++) {
            String[] parts = format.format(day.getTime()).split("-");
            DayDateMonthYearModel model = new DayDateMonthYearModel();
            model.date = parts[0];
            model.day = parts[1];
            model.month = parts[2];
            model.monthNumeric = parts[3];
            model.year = parts[4];
            models.add(model);
            // Cells are all 56 dp wide; reportMonth relies on this to turn the scroll offset into
            // a day index.
            strip.addView(cell(i, parts[5] + "\n" + parts[0]), new LayoutParams(dp(56), LayoutParams.WRAP_CONTENT));
            if (kept != null && kept.date.equals(model.date) && kept.monthNumeric.equals(model.monthNumeric) && kept.year.equals(model.year)) {
                select(i);
            }
            // Adding to DAY_OF_MONTH rolls over month and year ends automatically.
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    private TextView cell(final int position, String text) {
        TextView cell = new TextView(getContext());
        cell.setText(text);
        cell.setGravity(Gravity.CENTER);
        cell.setPadding(0, dp(8), 0, dp(8));
        cell.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                select(position);
                if (listener != null) {
                    listener.newDateSelected(models.get(position));
                }
            }
        });
        return cell;
    }

    private void select(int position) {
        // The old cell gets the previous control's text colours back; control never sets a colour,
        // so these are the default TextView colours.
        if (selected >= 0) {
            TextView old = (TextView) strip.getChildAt(selected);
            old.setBackground(null);
            old.setTextColor(previous.getTextColors());
        }
        selected = position;
        GradientDrawable background = new GradientDrawable();
        background.setColor(accentColor);
        background.setCornerRadius(dp(8));
        TextView cell = (TextView) strip.getChildAt(position);
        cell.setBackground(background);
        cell.setTextColor(Color.WHITE);
    }

    private void reportMonth() {
        if (listener == null || models.isEmpty()) {
            return;
        }
        View first = strip.getChildAt(0);
        // The first visible day is the scroll offset divided by the cell width, capped at the last
        // day; for example scrollX 300 with 112 px cells gives index 2. Before layout the width is
        // 0, so the first day is used.
        int index = first.getWidth() == 0 ? 0 : Math.min(scrollView.getScrollX() / first.getWidth(), models.size() - 1);
        DayDateMonthYearModel model = models.get(index);
        String month = model.month + " " + model.year;
        // Only a change of month and year reaches the listener, so scrolling within a month does
        // not fire repeated calls.
        if (!month.equals(shownMonth)) {
            shownMonth = month;
            listener.updateMonthOnScroll(model);
        }
    }

    /**
     * Converts dp to pixels and truncates; for example 56 dp at density 2.75 gives 154 px.
     */
    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }
}
