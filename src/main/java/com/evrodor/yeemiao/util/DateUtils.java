/*
 * Gives the older screens several names for a few date operations, each a one-line call into
 * TimeUtils or DateUtils2. They cover parsing and formatting with a pattern, re-formatting text
 * between patterns, building dates from picker values, today and now as text, weekday names, and
 * the years, months and days between two dates. Aliases with the same body behave identically, so
 * any change in behaviour belongs in TimeUtils. Only monthsBetween and getAgeText add logic of
 * their own.
 */
package com.evrodor.yeemiao.util;

import com.evrodor.common.util.DateUtils2;

import java.util.Calendar;
import java.util.Date;

/**
 * Date helpers of the older screens under the names they call them by; the work is TimeUtils'
 * and DateUtils2's.
 */
public class DateUtils {

    /**
     * parse, parseDate and parseDateTime make the same call, so the name says nothing about
     * whether a time part is read; the pattern decides.
     */
    public static Date parse(String text, String pattern) {
        return TimeUtils.parse(text, pattern);
    }

    public static Date parseDate(String text, String pattern) {
        return TimeUtils.parse(text, pattern);
    }

    public static Date parseDateTime(String text, String pattern) {
        return TimeUtils.parse(text, pattern);
    }

    /**
     * format and formatDate are the same call; only the pattern shapes the output.
     */
    public static String format(Date date, String pattern) {
        return TimeUtils.format(date, pattern);
    }

    public static String formatDate(Date date, String pattern) {
        return TimeUtils.format(date, pattern);
    }

    /**
     * A date as "yyyy-MM-dd".
     */
    public static String toDateString(Date date) {
        // The one-argument TimeUtils.format supplies the pattern itself.
        return TimeUtils.format(date);
    }

    /**
     * Re-formats a date text from one pattern to another; text that does not parse stays as it is.
     */
    public static String format(String text, String fromPattern, String toPattern) {
        return TimeUtils.format(text, fromPattern, toPattern);
    }

    /**
     * convert, convertFormat, formatDateTime and the three-string format all reach
     * TimeUtils.format(text, from, to) and behave alike.
     */
    public static String convert(String text, String fromPattern, String toPattern) {
        return TimeUtils.format(text, fromPattern, toPattern);
    }

    public static String convertFormat(String text, String fromPattern, String toPattern) {
        return TimeUtils.format(text, fromPattern, toPattern);
    }

    public static String formatDateTime(String text, String fromPattern, String toPattern) {
        return TimeUtils.format(text, fromPattern, toPattern);
    }

    /**
     * A date from a date picker's year, month (0-based) and day.
     */
    public static Date getDate(int year, int month, int day) {
        return DateUtils2.buildDate(year, month, day);
    }

    /**
     * The same as getDate, with the day first (the order of DatePicker's onDateChanged values
     * reversed).
     */
    public static Date createDate(int day, int month, int year) {
        // Only the parameter order differs from getDate; all three are int, so swapped arguments
        // still compile.
        return DateUtils2.buildDate(year, month, day);
    }

    /**
     * Sets the calendar to the start of its day.
     */
    public static void clearTime(Calendar calendar) {
        // Changes the given calendar in place and returns nothing, so the caller keeps its own
        // instance.
        TimeUtils.resetDay(calendar);
    }

    /**
     * Today as "yyyy-MM-dd".
     */
    public static String getToday() {
        return TimeUtils.getDateNow();
    }

    /**
     * Same call as getToday.
     */
    public static String getTodayDate() {
        return TimeUtils.getDateNow();
    }

    /**
     * Now as "yyyy-MM-dd HH:mm:ss".
     */
    public static String getCurrentTime() {
        return TimeUtils.getDateTimeNow();
    }

    /**
     * The hour of the day now (0-23); the home screen compares it with 19, the hour after which
     * check-in and observation are no longer offered.
     */
    public static int getAgeInDays() {
        // Returns TimeUtils.getHourOfDay's value unchanged.
        return TimeUtils.getHourOfDay();
    }

    /**
     * The weekday of a date text, e.g. "星期一".
     */
    public static String getWeekDay(String text, String pattern) {
        return TimeUtils.dayForWeekInChinese(text, pattern);
    }

    /**
     * The short weekday of a date, e.g. "周一", shown after the date.
     */
    public static String getDateLabel(Date date) {
        return TimeUtils.dayForWeekInChinese2(date);
    }

    /**
     * {years, months, days} from one date to another.
     */
    public static int[] getAgeParts(Date from, Date to) {
        // getAgeParts, getDiffers, getDateDiff and getYearMonthDiff are one call under four names.
        return TimeUtils.getDiffersYearMonthDay(from, to);
    }

    public static int[] getDiffers(Date from, Date to) {
        return TimeUtils.getDiffersYearMonthDay(from, to);
    }

    public static int[] getDateDiff(Date from, Date to) {
        return TimeUtils.getDiffersYearMonthDay(from, to);
    }

    public static int[] getYearMonthDiff(Date from, Date to) {
        return TimeUtils.getDiffersYearMonthDay(from, to);
    }

    /**
     * Months from one date to another, a month counted as 31 days for the days left over, e.g.
     * 1 year 2 months 15 days gives 14.48.
     */
    public static float monthsBetween(Date from, Date to) {
        int[] ymd = TimeUtils.getDiffersYearMonthDay(from, to);
        // The 31f divisor makes the day part a float division; with an int 31, days short of a
        // full month would be dropped.
        return ymd[0] * 12 + ymd[1] + ymd[2] / 31f;
    }

    /**
     * An age: "N岁M个月", "M个月D天" or "D天" (DateUtils2.getAge).
     */
    public static String formatAge(Date birthday, Date date) {
        return DateUtils2.getAge(birthday, date);
    }

    /**
     * An age for the growth chart: "未知" without both dates, "出生" on the birthday itself, else as
     * formatAge.
     */
    public static String getAgeText(Date birthday, Date date) {
        // Checked first because the difference below is computed from both dates.
        if (birthday == null || date == null) {
            return "未知";
        }
        int[] ymd = TimeUtils.getDiffersYearMonthDay(birthday, date);
        // All three parts zero means no year, month or day lies between the dates; any nonzero
        // part, such as {0, 0, 1}, goes on to DateUtils2.getAge.
        if (ymd[0] == 0 && ymd[1] == 0 && ymd[2] == 0) {
            return "出生";
        }
        return DateUtils2.getAge(birthday, date);
    }
}
