/*
 * Checks that DatePickerDialog clamps the date it reports into the picker's bounds: each test sets
 * a date, shows the dialog, clicks the positive button and reads the Calendar its listener stored
 * in picked.
 */
package ics.datepicker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DatePickerDialogTest {

    private DatePickerDialog dialog;
    private Calendar picked;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        dialog = new DatePickerDialog(activity);
        // Bounds are 10 and 20 January 2020; out-of-range dates must come back as exactly these
        // days.
        dialog.getDatePicker().setMinDate(new GregorianCalendar(2020, Calendar.JANUARY, 10).getTimeInMillis());
        dialog.getDatePicker().setMaxDate(new GregorianCalendar(2020, Calendar.JANUARY, 20).getTimeInMillis());
        dialog.setOnPickDateListener(calendar -> picked = calendar);
    }

    private void confirm() {
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs whatever the click queued on the main looper, so picked is set before the test
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String day(Calendar c) {
        // Calendar.MONTH starts at 0, hence the + 1, so January prints as "2020-1-20".
        return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
    }

    @Test
    public void dateAfterMaxIsClampedToMax() {
        // 5 March lies past the 20 January maximum; this test goes through the Date overload, the
        // others through year, month and day.
        dialog.setDate(new GregorianCalendar(2020, Calendar.MARCH, 5).getTime());
        confirm();
        assertEquals("2020-1-20", day(picked));
    }

    @Test
    public void dateBeforeMinIsClampedToMin() {
        dialog.setDate(2019, Calendar.DECEMBER, 31);
        confirm();
        assertEquals("2020-1-10", day(picked));
    }

    @Test
    public void dateInsideBoundsIsKept() {
        dialog.setDate(2020, Calendar.JANUARY, 15);
        confirm();
        assertEquals("2020-1-15", day(picked));
    }
}
