package com.dranevan.assetandroid.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates as the server sends them ("2020-05-17T08:30:00.000000Z", UTC) and as the screens show
 * them (local time).
 */
public class DateUtil {

    /** Server time text for a date: "yyyy-MM-dd'T'HH:mm:ss'Z'" in UTC. */
    static String toServerTime(Date date) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(date);
    }

    /**
     * Reads server time text: date and time to the second, optional fraction, then "Z" or an
     * offset such as "+08:00" (none = UTC). Returns null when it cannot be read.
     */
    public static Date parseDate(String time) {
        if (time == null || time.length() < 19) {
            return null;
        }
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = f.parse(time.substring(0, 19).replace(' ', 'T'));
            String rest = time.substring(19).replaceFirst("^\\.\\d+", "");
            if (rest.matches("[+-]\\d\\d:?\\d\\d")) {
                int minutes = Integer.parseInt(rest.substring(1, 3)) * 60 + Integer.parseInt(rest.substring(rest.length() - 2));
                long offset = minutes * 60000L * (rest.charAt(0) == '-' ? -1 : 1);
                date = new Date(date.getTime() - offset);
            }
            return date;
        } catch (ParseException e) {
            return null;
        }
    }

    public static String formatDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /** Server time as local "yyyy-MM-dd HH:mm"; the text as given when it cannot be read. */
    public static String formatTime(String time) {
        Date date = parseDate(time);
        return date == null ? (time == null ? "" : time) : formatDate(date, "yyyy-MM-dd HH:mm");
    }

    /** Day header text, e.g. "2020-05-17". */
    public static String formatDay(Date date) {
        return date == null ? "" : formatDate(date, "yyyy-MM-dd");
    }

    /** The local day of a server time as a number yyyyMMdd, e.g. 20200517; 0 when unreadable. */
    public static int toDayNumber(String time) {
        Date date = parseDate(time);
        return date == null ? 0 : Integer.parseInt(formatDate(date, "yyyyMMdd"));
    }

    private static Calendar dayCalendar(int dayNumber) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(dayNumber / 10000, dayNumber / 100 % 100 - 1, dayNumber % 100);
        return c;
    }

    /** Server time of 00:00:00 local on the day yyyyMMdd. */
    public static String getDayStart(int dayNumber) {
        return toServerTime(dayCalendar(dayNumber).getTime());
    }

    /** Server time of 23:59:59 local on the day yyyyMMdd. */
    public static String getDayEnd(int dayNumber) {
        Calendar c = dayCalendar(dayNumber);
        c.add(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.SECOND, -1);
        return toServerTime(c.getTime());
    }

    /** Today as "yyyy-MM-dd". */
    public static String defaultDateString() {
        return formatDate(new Date(), "yyyy-MM-dd");
    }

    /** "yyyy-MM-dd" → {year, month 1-12, day}. */
    public static int[] splitDate(String date) {
        String[] parts = date.trim().split("-");
        return new int[]{Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2].replaceFirst("\\D.*", ""))};
    }
}
