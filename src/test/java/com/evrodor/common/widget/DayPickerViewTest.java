/*
 * Checks that DayPickerView builds one adapter entry per calendar month touched by its date range.
 * It also checks that setDate reports the chosen day to the listener as day, zero-based month and
 * year.
 */
package com.evrodor.common.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class DayPickerViewTest {

    /**
     * clear() drops the current time of day, so each Calendar is midnight on the given date.
     */
    private static Calendar day(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, day);
        return c;
    }

    @Test
    public void rangeGivesOneRowPerMonthAndSetDateReportsTheDay() {
        DayPickerView picker = new DayPickerView(RuntimeEnvironment.getApplication(), null);
        picker.setDateRange(day(2024, Calendar.NOVEMBER, 20).getTime(), day(2025, Calendar.FEBRUARY, 3).getTime());
        // Partial end months count, so November, December, January and February give four entries.
        assertEquals(4, picker.getAdapter().getCount());

        final int[] reported = new int[3];
        picker.setOnDateChangedListener(new DayPickerView.OnDateChangedListener() {
            @Override
            public void onDateChanged(int d, int m, int y) {
                reported[0] = d;
                reported[1] = m;
                reported[2] = y;
            }
        });
        // The listener is already set, so this change is written into the array.
        picker.setDate(day(2025, Calendar.JANUARY, 9).getTime());
        assertArrayEquals(new int[]{9, Calendar.JANUARY, 2025}, reported);
        assertEquals(2025, picker.getYear());
    }
}
