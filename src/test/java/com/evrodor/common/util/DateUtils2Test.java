/*
 * Pins DateUtils2's pattern-based parsing and formatting, its calendar-day arithmetic for ages and
 * day counts, and its duration and weekday helpers. Months passed to buildDate are zero-based
 * Calendar constants.
 */
package com.evrodor.common.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class DateUtils2Test {

    @Test
    public void parsesFormatsAndConvertsByPattern() {
        Date date = DateUtils2.parseDate("2020-02-29 13:45:10", "yyyy-MM-dd HH:mm:ss");
        assertEquals("2020-02-29", DateUtils2.formatDate(date, "yyyy-MM-dd"));
        // Conversion parses with the first pattern and formats with the second.
        assertEquals("2020年02月29日", DateUtils2.convertDateFormat("2020-02-29", "yyyy-MM-dd", "yyyy年MM月dd日"));
        assertEquals("02-29 13:45", DateUtils2.formatDateMinute("2020-02-29 13:45:10"));
        assertEquals("2020-02-29", DateUtils2.formatDate(DateUtils2.buildDate(2020, Calendar.FEBRUARY, 29), "yyyy-MM-dd"));
    }

    @Test
    public void agesAndDayDifferencesCountCalendarDays() {
        Date birthday = DateUtils2.buildDate(2019, Calendar.MARCH, 10);
        Date at = DateUtils2.buildDate(2021, Calendar.MAY, 2);
        // The array holds years, months and days: 2019-03-10 plus two years and one month is
        // 2021-04-10, and 22 more days reach 2021-05-02.
        assertArrayEquals(new int[]{2, 1, 22}, DateUtils2.getDateDifference(birthday, at));
        // Once a year has passed, the label shows years and months only; below a year it shows
        // months and days.
        assertEquals("2岁1个月", DateUtils2.getAge(birthday, at));
        assertEquals("1个月5天", DateUtils2.getAge(DateUtils2.buildDate(2021, Calendar.JANUARY, 1), DateUtils2.buildDate(2021, Calendar.FEBRUARY, 6)));

        long evening = DateUtils2.parseDate("2021-05-01 23:59:00", "yyyy-MM-dd HH:mm:ss").getTime();
        long morning = DateUtils2.parseDate("2021-05-02 00:01:00", "yyyy-MM-dd HH:mm:ss").getTime();
        // The times are only two minutes apart yet count as one day because midnight is crossed,
        // and reversing the arguments flips the sign.
        assertEquals(1, DateUtils2.daysBetween(evening, morning));
        assertEquals(-1, DateUtils2.daysBetween(morning, evening));

        Calendar inAWeek = Calendar.getInstance();
        inAWeek.add(Calendar.DAY_OF_MONTH, 7);
        assertEquals(7, DateUtils2.getDaysFromToday(DateUtils2.formatDate(inAWeek.getTime(), "yyyy-MM-dd"), "yyyy-MM-dd"));
        assertEquals("今天", DateUtils2.getRelativeDateLabel(DateUtils2.getCurrentDate(), "yyyy-MM-dd"));
    }

    @Test
    public void durationsAndWeekdays() {
        // 3725 s is 1 h 2 min 5 s; without the hour field, the minutes run on to 62.
        assertEquals("01:02:05", DateUtils2.formatDuration(true, 3725));
        assertEquals("62:05", DateUtils2.formatDuration(false, 3725));
        assertEquals("1小时2分钟5秒", DateUtils2.formatSeconds(3725, "小时", "分钟", "秒"));
        assertEquals("周六", DateUtils2.getShortWeekdayName(DateUtils2.buildDate(2020, Calendar.FEBRUARY, 29)));
        // Monday comes first in this index, so Calendar.SUNDAY, which Calendar numbers before
        // Monday, maps to 6.
        assertEquals(0, DateUtils2.indexOfWeekday(Calendar.MONDAY));
        assertEquals(6, DateUtils2.indexOfWeekday(Calendar.SUNDAY));
    }
}
