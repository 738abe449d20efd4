/*
 * Turns a Calendar's year, month and day into a lunar year, month, day and leap flag by counting
 * whole days from 1900-01-31 and walking the per-year table. The constructor subtracts whole lunar
 * years, then whole months, and the remainder is the day. yearDays, leapMonth, leapDays and
 * monthDays each read one table entry, and toString renders the stored fields as Chinese text.
 */
package com.evrodor.common.util;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Chinese lunar date of a Gregorian day, e.g. "2020年八月十四", for dates from 1900-01-31 (lunar
 * 1900 first month, first day) to the end of lunar 2049.
 */
public class LunarDate {

    /**
     * One entry per lunar year from 1900: bits 0-3 the leap month (0 = none), bits 4-15 whether
     * months 12..1 have 30 days (else 29), bit 16 whether the leap month has 30 days.
     */
    private static final int[] LUNAR_INFO = {
            0x04bd8, 0x04ae0, 0x0a570, 0x054d5, 0x0d260, 0x0d950, 0x16554, 0x056a0, 0x09ad0, 0x055d2,
            0x04ae0, 0x0a5b6, 0x0a4d0, 0x0d250, 0x1d255, 0x0b540, 0x0d6a0, 0x0ada2, 0x095b0, 0x14977,
            0x04970, 0x0a4b0, 0x0b4b5, 0x06a50, 0x06d40, 0x1ab54, 0x02b60, 0x09570, 0x052f2, 0x04970,
            0x06566, 0x0d4a0, 0x0ea50, 0x06e95, 0x05ad0, 0x02b60, 0x186e3, 0x092e0, 0x1c8d7, 0x0c950,
            0x0d4a0, 0x1d8a6, 0x0b550, 0x056a0, 0x1a5b4, 0x025d0, 0x092d0, 0x0d2b2, 0x0a950, 0x0b557,
            0x06ca0, 0x0b550, 0x15355, 0x04da0, 0x0a5b0, 0x14573, 0x052b0, 0x0a9a8, 0x0e950, 0x06aa0,
            0x0aea6, 0x0ab50, 0x04b60, 0x0aae4, 0x0a570, 0x05260, 0x0f263, 0x0d950, 0x05b57, 0x056a0,
            0x096d0, 0x04dd5, 0x04ad0, 0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b6a0, 0x195a6,
            0x095b0, 0x049b0, 0x0a974, 0x0a4b0, 0x0b27a, 0x06a50, 0x06d40, 0x0af46, 0x0ab60, 0x09570,
            0x04af5, 0x04970, 0x064b0, 0x074a3, 0x0ea50, 0x06b58, 0x05ac0, 0x0ab60, 0x096d5, 0x092e0,
            0x0c960, 0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0, 0x0cab5,
            0x0a950, 0x0b4a0, 0x0baa4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x15176, 0x052b0, 0x0a930,
            0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4e0, 0x0d260, 0x0ea65, 0x0d530,
            0x05aa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520, 0x0dd45,
            0x0b5a0, 0x056d0, 0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20, 0x0ada0
    };

    /**
     * NUMBERS[m - 1] names month m (1..12); dayText only uses entries 0..8, for a units digit of 1
     * to 9.
     */
    private static final String[] NUMBERS = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十", "十一", "十二"};
    /**
     * Prefix chosen by the day's tens digit: 0 gives 初, 1 gives 十, 2 gives 廿; day 30 is handled
     * before indexing.
     */
    private static final String[] TENS = {"初", "十", "廿", "卅"};

    private int year;
    private int month;
    private int day;
    private boolean leap;

    public LunarDate(Calendar calendar) {
        // Both days are taken at UTC midnight, so the difference is an exact day count whatever
        // the device zone or daylight saving; the Calendar's own zone only decides which date
        // fields it reports.
        int offset = (int) ((utcDay(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
                - utcDay(1900, Calendar.JANUARY, 31)));

        int y = 1900;
        int days = yearDays(y);
        // Whole lunar years are removed while the offset still covers them; the year stops at 2049
        // so the table index stays in range, and later dates keep their leftover days in 2049.
        while (y < 2049 && offset >= days) {
            offset -= days;
            y++;
            days = yearDays(y);
        }
        year = y;

        int leapMonth = leapMonth(y);
        int m = 1;
        leap = false;
        // With leap month 4 the walk runs 1, 2, 3, 4, 闰4, 5 and so on, using leapDays for the leap
        // copy. For 1900-02-01 the offset is 1, below any month's 29 or 30 days, so the result is
        // lunar 1900, month 1, day 2.
        while (true) {
            days = leap ? leapDays(y) : monthDays(y, m);
            if (offset < days || m > 12) {
                break;
            }
            offset -= days;
            // After a leap month's ordinary month comes the leap copy of the same month.
            if (!leap && m == leapMonth) {
                leap = true;
            } else {
                leap = false;
                m++;
            }
        }
        month = m;
        // offset counts from zero within the month, hence the +1.
        day = offset + 1;
    }

    private static long utcDay(int year, int month, int day) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // clear() zeroes the time fields, so the millisecond value is an exact multiple of a day
        // and the division has no remainder, even for dates before 1970; without it the current
        // time of day would carry over.
        c.clear();
        c.set(year, month, day);
        return c.getTimeInMillis() / 86400000L;
    }

    private static int yearDays(int y) {
        // 348 is twelve 29-day months; each of the twelve month bits from 0x8000 down to 0x10 adds
        // a day for a 30-day month, and the leap month's days are added last.
        int sum = 348;
        for (int bit = 0x8000; bit > 0x8; bit >>= 1) {
            if ((LUNAR_INFO[y - 1900] & bit) != 0) {
                sum++;
            }
        }
        return sum + leapDays(y);
    }

    private static int leapMonth(int y) {
        return LUNAR_INFO[y - 1900] & 0xf;
    }

    private static int leapDays(int y) {
        if (leapMonth(y) == 0) {
            return 0;
        }
        return (LUNAR_INFO[y - 1900] & 0x10000) != 0 ? 30 : 29;
    }

    private static int monthDays(int y, int m) {
        // Month 1 tests bit 0x8000 and month 12 bit 0x10, so m must be 1..12 to stay on the month
        // bits.
        return (LUNAR_INFO[y - 1900] & (0x10000 >> m)) != 0 ? 30 : 29;
    }

    private static String dayText(int day) {
        if (day == 10) {
            return "初十";
        }
        if (day == 20) {
            return "二十";
        }
        if (day == 30) {
            return "三十";
        }
        // Day 14 gives 十 + 四, day 5 gives 初五, day 21 gives 廿一.
        return TENS[day / 10] + NUMBERS[day % 10 - 1];
    }

    @Override
    public String toString() {
        // A leap month gets the 闰 prefix before its month name, e.g. a leap fourth month reads
        // 闰四月.
        return year + "年" + (leap ? "闰" : "") + NUMBERS[month - 1] + "月" + dayText(day);
    }
}
