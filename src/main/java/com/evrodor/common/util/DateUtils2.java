/*
 * Converts between Date values, epoch milliseconds and formatted text, and computes calendar-day
 * and year-month-day differences for relative labels and ages. Every pattern-based call builds a
 * new SimpleDateFormat, using Locale.CHINA except for HTTP dates. All calendar arithmetic uses the
 * default time zone, so results follow the device's local day. Parse failures never throw out of
 * these methods; each caller picks its own fallback: null, the input text, an empty string or 0.
 */
package com.evrodor.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers: formatting and parsing by pattern, day and age differences, durations and labels.
 */
public class DateUtils2 {
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
    private static final String[] SHORT_WEEKDAYS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    /**
     * Parses text with the pattern; text after the pattern is ignored. Null or unparsable text
     * gives null.
     */
    public static Date parseDate(String text, String pattern) {
        if (text == null) {
            return null;
        }
        try {
            // A new formatter on each call, because SimpleDateFormat keeps mutable state and
            // cannot be shared between threads.
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String formatDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /**
     * Re-formats a date text from one pattern to another; text that does not parse is returned as
     * it is.
     */
    public static String convertDateFormat(String text, String fromPattern, String toPattern) {
        Date date = parseDate(text, fromPattern);
        return date == null ? text : formatDate(date, toPattern);
    }

    public static String formatTimestamp(long millis, String pattern) {
        return formatDate(new Date(millis), pattern);
    }

    /**
     * A "yyyy-MM-dd HH:mm:ss" text shown to the minute: "yyyy-MM-dd HH:mm".
     */
    public static String formatTimestamp(String dateTime) {
        return convertDateFormat(dateTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm");
    }

    /**
     * A "yyyy-MM-dd HH:mm:ss" text shown as month, day and minute: "MM-dd HH:mm".
     */
    public static String formatDateMinute(String dateTime) {
        return convertDateFormat(dateTime, "yyyy-MM-dd HH:mm:ss", "MM-dd HH:mm");
    }

    public static String formatTimestampToMinute(long millis) {
        return formatTimestamp(millis, "yyyy-MM-dd HH:mm");
    }

    public static String formatDateTime(Date date) {
        return formatDate(date, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * An HTTP date (Last-Modified header) as "yyyy-MM-dd HH:mm:ss" in local time; empty when it
     * does not parse.
     */
    public static String formatLastModified(String httpDate) {
        if (httpDate == null) {
            return "";
        }
        try {
            // Locale.US is used because HTTP dates carry English day and month names; the zone in
            // the text is applied, and formatDateTime then renders the instant in the device zone.
            Date date = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US).parse(httpDate);
            return formatDateTime(date);
        } catch (ParseException e) {
            return "";
        }
    }

    /**
     * Seconds as "HH:mm:ss"; a negative count (a duration not entered, kept as -1) as empty.
     */
    public static String formatSeconds(int seconds) {
        return seconds < 0 ? "" : formatDuration(true, seconds);
    }

    /**
     * Seconds as hours, minutes and seconds with the given units, leading zero parts left out,
     * e.g. 3725 with "小时", "分钟", "秒" gives "1小时2分钟5秒".
     */
    public static String formatSeconds(int seconds, String hourUnit, String minuteUnit, String secondUnit) {
        // Example: 59 gives "59秒" with units 小时, 分钟, 秒; 3600 gives "1小时0分钟0秒", because minutes are
        // shown whenever hours are.
        int hours = seconds / 3600;
        int minutes = seconds % 3600 / 60;
        int secs = seconds % 60;
        StringBuilder builder = new StringBuilder();
        if (hours > 0) {
            builder.append(hours).append(hourUnit);
        }
        if (hours > 0 || minutes > 0) {
            builder.append(minutes).append(minuteUnit);
        }
        builder.append(secs).append(secondUnit);
        return builder.toString();
    }

    /**
     * Seconds as "HH:mm:ss" when withHours, else "mm:ss" (minutes then count the hours too).
     */
    public static String formatDuration(boolean withHours, long seconds) {
        if (withHours) {
            // 3725 seconds gives "01:02:05"; without hours it gives "62:05", with minutes counting
            // past 59.
            return String.format(Locale.CHINA, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
        }
        return String.format(Locale.CHINA, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public static String getShortWeekdayName(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes
        // SHORT_WEEKDAYS, which starts with Sunday.
        return SHORT_WEEKDAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * Index of a Calendar.DAY_OF_WEEK value in a week that starts on Monday: Monday 0 ... Sunday 6.
     */
    public static int indexOfWeekday(int dayOfWeek) {
        // Calendar gives Sunday 1 and Monday 2, so (2+5)%7 = 0 for Monday and (1+5)%7 = 6 for
        // Sunday.
        return (dayOfWeek + 5) % 7;
    }

    public static String getCurrentDate() {
        return formatDate(new Date(), "yyyy-MM-dd");
    }

    public static String getCurrentDateTime() {
        return formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
    }

    public static int getCurrentHour() {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }

    public static boolean isSameYear(Date date) {
        Calendar calendar = Calendar.getInstance();
        // The current year is read before setTime replaces the calendar's time.
        int year = calendar.get(Calendar.YEAR);
        calendar.setTime(date);
        return calendar.get(Calendar.YEAR) == year;
    }

    public static void clearTimeOfDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    /**
     * The date at midnight; month counts from 0, as in Calendar and the date pickers.
     */
    public static Date buildDate(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes every field first, so the time of day and the milliseconds are 0 rather
        // than those of the current moment.
        calendar.clear();
        calendar.set(year, month, day);
        return calendar.getTime();
    }

    /**
     * Calendar days from the first time's date to the second's (negative when the second is
     * earlier).
     */
    public static long daysBetween(long fromMillis, long toMillis) {
        // Both ends are moved to local midnight first, so the time of day does not matter.
        // Rounding absorbs days of 23 or 25 hours around daylight-saving changes, where plain
        // division would truncate a 23-hour day to 0.
        return Math.round((startOfDay(toMillis) - startOfDay(fromMillis)) / (double) DAY_MILLIS);
    }

    /**
     * Days from today to the date in text (positive in the future, 0 today, negative in the past);
     * 0 when the text does not parse.
     */
    public static int getDaysFromToday(String text, String pattern) {
        Date date = parseDate(text, pattern);
        if (date == null) {
            return 0;
        }
        // Now is the start and the parsed date is the end, so a date tomorrow gives 1 and
        // yesterday gives -1.
        return (int) daysBetween(System.currentTimeMillis(), date.getTime());
    }

    /**
     * "今天" or "昨天" for those days, else the date in the pattern; text that does not parse is
     * returned as it is.
     */
    public static String getRelativeDateLabel(String text, String pattern) {
        Date date = parseDate(text, pattern);
        if (date == null) {
            return text;
        }
        // Here the date is the start and now is the end, so yesterday gives 1; future dates give
        // negative values and fall through to the formatted date.
        long days = daysBetween(date.getTime(), System.currentTimeMillis());
        if (days == 0) {
            return "今天";
        } else if (days == 1) {
            return "昨天";
        }
        return formatDate(date, pattern);
    }

    /**
     * Whole years, months and days from one date to a later one, as {years, months, days}; when
     * to is earlier the parts are negative.
     */
    public static int[] getDateDifference(Date from, Date to) {
        if (from.after(to)) {
            // Swapping keeps the borrowing below on a non-negative span; only the signs are
            // flipped afterwards.
            int[] diff = getDateDifference(to, from);
            return new int[]{-diff[0], -diff[1], -diff[2]};
        }
        Calendar start = Calendar.getInstance();
        start.setTime(from);
        Calendar end = Calendar.getInstance();
        end.setTime(to);
        int years = end.get(Calendar.YEAR) - start.get(Calendar.YEAR);
        int months = end.get(Calendar.MONTH) - start.get(Calendar.MONTH);
        int days = end.get(Calendar.DAY_OF_MONTH) - start.get(Calendar.DAY_OF_MONTH);
        // Example: from the 20th of May to the 10th of March the next year, with a 28-day
        // February, days -10 becomes 18, months 2-4 = -2 becomes -3 and then 9, and years 1
        // becomes 0, giving {0, 9, 18}.
        if (days < 0) {
            // Borrow the length of the month before the end date.
            Calendar previous = (Calendar) end.clone();
            previous.add(Calendar.MONTH, -1);
            days += previous.getActualMaximum(Calendar.DAY_OF_MONTH);
            months--;
        }
        if (months < 0) {
            months += 12;
            years--;
        }
        return new int[]{years, months, days};
    }

    /**
     * Age at a date: "N岁M个月" from a year on, "M个月D天" under a year, "D天" under a month.
     */
    public static String getAge(Date birthday, Date date) {
        int[] diff = getDateDifference(birthday, date);
        StringBuilder builder = new StringBuilder();
        // From one year on, days are left out, and months are too when they are zero, so exactly
        // one year gives "1岁".
        if (diff[0] > 0) {
            builder.append(diff[0]).append("岁");
            if (diff[1] > 0) {
                builder.append(diff[1]).append("个月");
            }
        } else if (diff[1] > 0) {
            builder.append(diff[1]).append("个月");
            if (diff[2] > 0) {
                builder.append(diff[2]).append("天");
            }
        } else {
            // A birthday after date fails both checks as well and prints its negative day count.
            builder.append(diff[2]).append("天");
        }
        return builder.toString();
    }

    /**
     * Local midnight of the given instant's day, from clearTimeOfDay on a default-zone Calendar.
     */
    private static long startOfDay(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        clearTimeOfDay(calendar);
        return calendar.getTimeInMillis();
    }
}
