/*
 * Checks how ServiceTime formats a hospital's older service time, built from a DBServiceTime row.
 * The hours text uses whichever of the four times are set, and the day text depends on the row's
 * date type. The static header and footer helpers give the words around the day for each type.
 */
package com.evrodor.yeemiao.vo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.evrodor.yeemiao.db.greendao.DBServiceTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How a hospital's older service time is shown: the opening hours and the day. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTimeTest {

    @Test
    public void hoursShowBothHalvesOnlyWhenAllFourTimesAreKnown() {
        // All four times known: both ranges, each with its half-day label and joined by a comma.
        assertEquals("上午08:00-11:30,下午14:00-17:00", time(1, 1, "08:00", "11:30", "14:00", "17:00").getServiceTime());
        // Without the afternoon start, only the morning range is shown, without a label.
        assertEquals("08:00-11:30", time(1, 1, "08:00", "11:30", null, "17:00").getServiceTime());
        // Without the morning start, only the afternoon range is shown.
        assertEquals("14:00-17:00", time(1, 1, null, "11:30", "14:00", "17:00").getServiceTime());
        // With only the morning start and the afternoon end, one range spans the whole day.
        assertEquals("08:00-17:00", time(1, 1, "08:00", null, null, "17:00").getServiceTime());
        // With neither the morning start nor the afternoon end, there is no text: null, not an
        // empty string.
        assertNull(time(1, 1, null, "11:30", "14:00", null).getServiceTime());
    }

    @Test
    public void theDayIsAWeekdayOrADayOfTheMonthByItsType() {
        assertEquals("日", time(ServiceTime.TYPE_DAY_OF_WEEK, 7, null, null, null, null).getChineseWeekIndex());
        assertEquals("一", time(ServiceTime.TYPE_DAY_OF_WEEK, 1, null, null, null, null).getChineseWeekIndex());
        // A weekday outside 1 to 7 gives an empty string, not null; 7 maps to Sunday's character.
        assertEquals("", time(ServiceTime.TYPE_DAY_OF_WEEK, 8, null, null, null, null).getChineseWeekIndex());
        // For the day-of-month type, the number itself is returned as text.
        assertEquals("15", time(ServiceTime.TYPE_DAT_OF_MONTH, 15, null, null, null, null).getChineseWeekIndex());
        assertEquals("每周", ServiceTime.getChineseDateHeader(ServiceTime.TYPE_DAY_OF_WEEK));
        assertEquals("每月", ServiceTime.getChineseDateHeader(ServiceTime.TYPE_DAT_OF_MONTH));
        assertEquals("每月逢", ServiceTime.getChineseDateHeader(ServiceTime.TYPE_MONTH_PERIOD));
        assertEquals("", ServiceTime.getChineseDateFooter(ServiceTime.TYPE_DAY_OF_WEEK));
        assertEquals("日", ServiceTime.getChineseDateFooter(ServiceTime.TYPE_DAT_OF_MONTH));
    }

    /**
     * Sets the row's fields in an instance initializer of an anonymous subclass, then passes the
     * row to update, whose result the helper returns.
     */
    private static ServiceTime time(final int type, final int day, final String amStart, final String amEnd, final String pmStart, final String pmEnd) {
        return new ServiceTime().update(new DBServiceTime() {
            {
                id = 1L;
                hospitalId = 9L;
                dateType = type;
                week = day;
                startAM = amStart;
                endAM = amEnd;
                startPM = pmStart;
                endPM = pmEnd;
            }
        });
    }
}
