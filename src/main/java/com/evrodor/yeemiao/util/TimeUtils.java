/*
 * Wraps DateUtils2 for parsing, formatting and differences, and builds two age strings from its
 * {years, months, days} result. The parse and format overloads differ only by argument types, so
 * parse(long) formats rather than parses. Dates use "yyyy-MM-dd" and times "yyyy-MM-dd HH:mm:ss"
 * throughout. Every "now" method reads the clock afresh on each call.
 */
package com.evrodor.yeemiao.util;

import com.evrodor.common.util.DateUtils2;

import java.util.Calendar;
import java.util.Date;

/**
 * Date and time helpers of the older screens: parsing and formatting with patterns, the current
 * date, weekday names and the years/months/days between two dates.
 */
public class TimeUtils {

    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one. Calendar.SUNDAY is 1, so index 0 holds Sunday and
     * index 6 Saturday.
     */
    private static final String[] WEEKDAYS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    /**
     * Null or unparsable text gives null.
     */
    public static Date parse(String text, String pattern) {
        return DateUtils2.parseDate(text, pattern);
    }

    /**
     * A date from a date picker's year, month (0-based) and day.
     */
    public static Date parse(int year, int month, int day) {
        return DateUtils2.buildDate(year, month, day);
    }

    /**
     * A time in milliseconds as "yyyy-MM-dd HH:mm:ss".
     */
    public static String parse(long millis) {
        return DateUtils2.formatTimestamp(millis, "yyyy-MM-dd HH:mm:ss");
    }

    public static String format(Date date, String pattern) {
        return DateUtils2.formatDate(date, pattern);
    }

    public static String format(Date date) {
        return format(date, "yyyy-MM-dd");
    }

    /**
     * Re-formats a date text from one pattern to another; text that does not parse is returned as
     * it is.
     */
    public static String format(String text, String fromPattern, String toPattern) {
        return DateUtils2.convertDateFormat(text, fromPattern, toPattern);
    }

    public static String convert(String text, String fromPattern, String toPattern) {
        return format(text, fromPattern, toPattern);
    }

    /**
     * Today as "yyyy-MM-dd".
     */
    public static String getDateNow() {
        return format(new Date(), "yyyy-MM-dd");
    }

    /**
     * Now as "yyyy-MM-dd HH:mm:ss".
     */
    public static String getDateTimeNow() {
        return format(new Date(), "yyyy-MM-dd HH:mm:ss");
    }

    public static String getNowString() {
        return getDateTimeNow();
    }

    public static int getHourOfDay() {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }

    public static int getDayOfMonth() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Sets the calendar to the start of its day.
     */
    public static void resetDay(Calendar calendar) {
        DateUtils2.clearTimeOfDay(calendar);
    }

    /**
     * The weekday of a date text, e.g. "星期一"; empty when the text does not parse.
     */
    public static String dayForWeekInChinese(String text, String pattern) {
        Date date = parse(text, pattern);
        if (date == null) {
            return "";
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // For example, a Monday gives DAY_OF_WEEK 2, which is index 1, the second entry.
        return WEEKDAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * The short weekday of a date, e.g. "周一".
     */
    public static String dayForWeekInChinese2(Date date) {
        return DateUtils2.getShortWeekdayName(date);
    }

    /**
     * {years, months, days} from one date to another.
     */
    public static int[] getDiffersYearMonthDay(Date from, Date to) {
        return DateUtils2.getDateDifference(from, to);
    }

    /**
     * An age in years and months, e.g. "1岁2个月", "5个月"; under a month "0个月".
     */
    public static String getDiffersYearMonthStr(Date from, Date to) {
        // Only years and months are used and the day count is dropped, so 1 year, 2 months and 20
        // days still reads "1岁2个月".
        int[] ymd = getDiffersYearMonthDay(from, to);
        StringBuilder builder = new StringBuilder();
        if (ymd[0] > 0) {
            builder.append(ymd[0]).append("岁");
        }
        // Months are printed when non-zero, or when there are no years. So a 3-week-old gets
        // "0个月", while exactly two years gives "2岁" with no months part.
        if (ymd[1] > 0 || ymd[0] <= 0) {
            builder.append(ymd[1]).append("个月");
        }
        return builder.toString();
    }

    /**
     * An age in years, months, weeks and days, leaving out the parts that are zero, e.g.
     * "1岁2个月", "3个月1周2天"; on the birthday itself "0天".
     */
    public static String getDiffersYearMonthWeekDayStr(Date from, Date to) {
        int[] ymd = getDiffersYearMonthDay(from, to);
        StringBuilder builder = new StringBuilder();
        if (ymd[0] > 0) {
            builder.append(ymd[0]).append("岁");
        }
        if (ymd[1] > 0) {
            builder.append(ymd[1]).append("个月");
        }
        // Weeks and days appear only under one year. For example, 0 years, 3 months and 9 days
        // gives "3个月1周2天", while 1 year, 0 months and 9 days gives just "1岁".
        if (ymd[0] <= 0) {
            int weeks = ymd[2] / 7;
            int days = ymd[2] % 7;
            if (weeks > 0) {
                builder.append(weeks).append("周");
            }
            // The length test catches the case where every part is zero, so the result is never
            // empty: 0, 0, 0 gives "0天".
            if (days > 0 || builder.length() == 0) {
                builder.append(days).append("天");
            }
        }
        return builder.toString();
    }
}
