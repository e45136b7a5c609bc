/*
 * Turns a Date into a short Chinese label relative to the device's current time and zone,
 * comparing calendar days through daysBetween rather than elapsed hours.
 */
package com.dranevan.assetandroid.im.imutil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Time labels. format: clock time for chat rows, with the day when it is not today. formatTime:
 * how long ago, for moments and comments. A null date gives "".
 */
public class TimeFormatter {
    public static String format(Date date) {
        if (date == null) {
            return "";
        }
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        // Calendar-day difference, so 23:50 yesterday already counts as day 1 at 00:10.
        int days = daysBetween(then, now);
        if (days == 0) {
            return pattern("HH:mm", date);
        } else if (days == 1) {
            return "昨天 " + pattern("HH:mm", date);
        } else if (then.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
            return pattern("MM-dd HH:mm", date);
        }
        return pattern("yyyy-MM-dd HH:mm", date);
    }

    public static String formatTime(Date date) {
        if (date == null) {
            return "";
        }
        // A future date gives negative minutes and so shows 刚刚.
        long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        if (minutes < 1) {
            return "刚刚";
        } else if (minutes < 60) {
            return minutes + "分钟前";
        } else if (minutes < 24 * 60) {
            // Integer division: 150 minutes shows as 2小时前.
            return minutes / 60 + "小时前";
        } else if (daysBetween(then, now) == 1) {
            return "昨天";
        } else if (then.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
            return pattern("MM-dd", date);
        }
        return pattern("yyyy-MM-dd", date);
    }

    private static String pattern(String pattern, Date date) {
        // A new formatter per call, so no SimpleDateFormat instance is shared between threads.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /** Calendar days from a to b, e.g. 23:00 yesterday to 01:00 today is 1. */
    private static int daysBetween(Calendar a, Calendar b) {
        Calendar dayA = (Calendar) a.clone();
        Calendar dayB = (Calendar) b.clone();
        for (Calendar c : new Calendar[]{dayA, dayB}) {
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
        }
        // Rounding absorbs 23- or 25-hour days around daylight-saving changes, e.g. 0.96 days
        // becomes 1.
        return (int) Math.round((dayB.getTimeInMillis() - dayA.getTimeInMillis()) / 86400000.0);
    }
}
