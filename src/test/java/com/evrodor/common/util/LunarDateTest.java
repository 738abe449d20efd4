/*
 * Converts fixed Gregorian dates to lunar-calendar text through LunarDate and compares them with
 * known results, including both sides of a lunar new year.
 */
package com.evrodor.common.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class LunarDateTest {

    /**
     * clear() zeroes every field first, so the Calendar holds exactly that day at midnight instead
     * of taking the current time. The month argument is zero-based.
     */
    private static String lunar(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, day);
        return new LunarDate(c).toString();
    }

    @Test
    public void knownDatesConvertToTheirLunarDay() {
        // Mid-Autumn 2020, the Spring Festival of 2023, a day before it, and a leap-month day.
        assertEquals("2020年八月十五", lunar(2020, Calendar.OCTOBER, 1));
        assertEquals("2023年一月初一", lunar(2023, Calendar.JANUARY, 22));
        assertEquals("2022年十二月三十", lunar(2023, Calendar.JANUARY, 21));
        assertEquals("2020年闰四月初一", lunar(2020, Calendar.MAY, 23));
    }
}
