package com.selvidex.belgium.librairies.horizontalcalendarview;

/**
 * One day of the calendar strip, as text in the default locale: date "dd", day the weekday
 * name, month the month name, monthNumeric "MM", year "yyyy".
 */
public class DayDateMonthYearModel {
    public String date;
    public String day;
    public String month;
    public String monthNumeric;
    public String year;
}
