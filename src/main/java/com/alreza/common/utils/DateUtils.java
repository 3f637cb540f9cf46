package com.alreza.common.utils;

import android.text.TextUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/** Dates as the API server sends them and as the screens show them. */
public class DateUtils {
    private static final String SERVER_TIME = "yyyy-MM-dd HH:mm:ss";

    /** A server time ("2024-05-01 08:30:00") in the device's short date and time form; other text as it is. */
    public static String formatTime(String time) {
        if (TextUtils.isEmpty(time)) {
            return "";
        }
        try {
            return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)
                    .format(new SimpleDateFormat(SERVER_TIME, Locale.US).parse(time));
        } catch (ParseException e) {
            return time;
        }
    }

    /** A count of seconds as hours, minutes and seconds: 3725 gives "01:02:05". */
    public static String formatSeconds(int seconds) {
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /** A time in milliseconds as the server writes times ("2024-05-01 08:30:00"). */
    public static String formatDateTime(long millis) {
        return new SimpleDateFormat(SERVER_TIME, Locale.US).format(new java.util.Date(millis));
    }

    /** A duration as minutes and seconds, "00:15". */
    public static String formatDuration(long millis) {
        long seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** A time in milliseconds as "yyyy-MM-dd HH:mm". */
    public static String format(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new java.util.Date(millis));
    }

    /** A copy of the calendar, one day earlier. */
    public static java.util.Calendar previousDay(java.util.Calendar calendar) {
        return TimeUtil.previousCalendar(calendar);
    }

    public static java.util.Calendar getPreviousDay(java.util.Calendar calendar) {
        return previousDay(calendar);
    }

    /** A copy of the calendar, one day later. */
    public static java.util.Calendar nextDay(java.util.Calendar calendar) {
        return TimeUtil.nextCalendar(calendar);
    }

    /** A day as "yyyy-MM-dd". */
    public static String formatDate(java.util.Calendar calendar) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime());
    }

}
