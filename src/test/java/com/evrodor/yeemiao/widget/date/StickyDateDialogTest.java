/*
 * Opens StickyDateDialog over a fresh Robolectric activity with a fixed 2026 range and checks its
 * callback: OK hands back the preselected day, month and year, while cancel never calls it.
 */
package com.evrodor.yeemiao.widget.date;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Dialog;

import com.evrodor.yeemiao.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class StickyDateDialogTest {

    /**
     * The callback fills this as {day, month, year}. JUnit makes a new test instance for each
     * test, so it starts null every time.
     */
    private int[] picked;

    private Dialog show(Date selected) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Calendar min = Calendar.getInstance();
        // set changes only year, month and day; the time of day stays that of the moment the test
        // runs.
        min.set(2026, Calendar.JANUARY, 1);
        Calendar max = Calendar.getInstance();
        max.set(2026, Calendar.DECEMBER, 31);
        StickyDateDialog.show(activity, min.getTime(), max.getTime(), selected,
                (day, month, year) -> picked = new int[]{day, month, year});
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void confirmReportsThePickedDate() {
        Calendar selected = Calendar.getInstance();
        selected.set(2026, Calendar.MARCH, 14);
        Dialog dialog = show(selected.getTime());
        dialog.findViewById(R.id.btn_ok).performClick();
        // The month comes back zero-based, as Calendar numbers it, so it is compared with
        // Calendar.MARCH.
        assertArrayEquals(new int[]{14, Calendar.MARCH, 2026}, picked);
    }

    @Test
    public void cancelReportsNothing() {
        Dialog dialog = show(new Date());
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertNull(picked);
    }
}
