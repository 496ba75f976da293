package com.selvidex.belgium.utils;

import java.util.Calendar;
import java.util.Date;

/**
 * Calendar-day comparisons of dates, in the device's time zone.
 */
public class DateUtils {

    /**
     * True when both dates fall on the same calendar day.
     */
    public static boolean isSameDay(Date date1, Date date2) {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);
        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
                && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * True when the date lies in the future and at most the given number of calendar days after
     * today; with 2, tomorrow and the day after are within.
     */
    public static boolean isWithinDaysFuture(Date date, int days) {
        Calendar limit = Calendar.getInstance();
        limit.set(Calendar.HOUR_OF_DAY, 0);
        limit.set(Calendar.MINUTE, 0);
        limit.set(Calendar.SECOND, 0);
        limit.set(Calendar.MILLISECOND, 0);
        // midnight at the start of the first day past the window
        limit.add(Calendar.DAY_OF_MONTH, days + 1);
        return date.after(new Date()) && date.before(limit.getTime());
    }
}
