package com.alreza.common.utils;

import java.util.Calendar;

/** Day steps on calendars. */
public class TimeUtil {
    /** A copy of the calendar, one day earlier. */
    public static Calendar previousCalendar(Calendar calendar) {
        return addDays(calendar, -1);
    }

    /** A copy of the calendar, one day later. */
    public static Calendar nextCalendar(Calendar calendar) {
        return addDays(calendar, 1);
    }

    private static Calendar addDays(Calendar calendar, int days) {
        Calendar copy = (Calendar) calendar.clone();
        copy.add(Calendar.DAY_OF_MONTH, days);
        return copy;
    }
}
