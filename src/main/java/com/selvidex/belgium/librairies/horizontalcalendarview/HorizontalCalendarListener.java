package com.selvidex.belgium.librairies.horizontalcalendarview;

/**
 * Told by a HorizontalCalendarView when the month in view changes and when a day is tapped.
 */
public interface HorizontalCalendarListener {
    void updateMonthOnScroll(DayDateMonthYearModel selectedDate);

    void newDateSelected(DayDateMonthYearModel selectedDate);
}
