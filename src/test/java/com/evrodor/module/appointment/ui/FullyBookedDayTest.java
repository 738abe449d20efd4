/*
 * Confirms that a day with no places left cannot be chosen on the booking picker, and that the
 * following day can. The hospital offers one place per half day. Two other accounts book
 * tomorrow's morning and afternoon, and a third account opens the screen. Tapping tomorrow must
 * neither select it nor request its times, which timeRequests counts in the backend log after a
 * recorded size. The next day is tapped only when it lies on the same month page that tapDay uses.
 */
package com.evrodor.module.appointment.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.common.widget.DatePicker;
import com.evrodor.harness.AppHost;
import com.evrodor.harness.TestAccounts;
import com.evrodor.module.base.route.AppointmentRouter;
import com.evrodor.yeemiao.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Calendar;
import java.util.List;

import server.BackendServer;

/** A day whose places are all taken can't be picked on the booking screen; the next day can. */
@RunWith(RobolectricTestRunner.class)
public class FullyBookedDayTest {

    @Test
    public void fullyBookedDayIsNotOffered() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        // A quota of 1 means two bookings, one per half day, are enough to fill tomorrow.
        long hospitalId = backend.hospitals.addHospital(MakeAppointmentActivityTest.bookingHospital("Hill Clinic", 1));
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        String day = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.ROOT).format(tomorrow.getTime());
        TestAccounts.signIn(backend, "13800000137", 37);
        // one place a half day: 08:00 takes the morning's, 14:00 the afternoon's
        AppointmentDetailActivityTest.book(37, hospitalId, day, 16);
        // Each booking is made under its own signed-in account before the next sign-in. The last
        // account, 39, is the one that opens the screen with nothing booked.
        TestAccounts.signIn(backend, "13800000138", 38);
        AppointmentDetailActivityTest.book(38, hospitalId, day, 28);
        TestAccounts.signIn(backend, "13800000139", 39);

        Application app = RuntimeEnvironment.getApplication();
        AppointmentRouter.openMakeAppointmentForHospital(app, 39L, hospitalId, false);
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        MakeAppointmentActivity activity = Robolectric.buildActivity(MakeAppointmentActivity.class, intent).setup().get();
        // tapDay reads the picker's first child, so the wait needs both the picker and at least
        // one laid-out month page.
        TestAccounts.waitFor(() -> activity.findViewById(R.id.ks) != null && ((RecyclerView) activity.findViewById(R.id.ks)).getChildCount() > 0);
        DatePicker picker = activity.findViewById(R.id.ks);

        // earlier tests' time requests stand in the backend's log too
        int before = backend.store().log().size();
        MakeAppointmentActivityTest.tapDay(picker, tomorrow);
        // the picker drops the tap at once: no day is selected, and only a selected day asks for times
        assertTrue("the full day can't be picked", picker.getSelectList().isEmpty());
        assertEquals("the full day asks for no times", 0, timeRequests(backend, before));
        Calendar later = (Calendar) tomorrow.clone();
        later.add(Calendar.DAY_OF_MONTH, 1);
        // tapDay always taps on the first month page. For example, if tomorrow is the 31st, the
        // next day is the 1st of the following month, so this half of the check is skipped.
        if (later.get(Calendar.MONTH) == tomorrow.get(Calendar.MONTH)) {
            MakeAppointmentActivityTest.tapDay(picker, later);
            TestAccounts.waitFor(() -> timeRequests(backend, before) > 0);
            // Exactly one request shows that the single tap asked for times once, for the next day
            // only.
            assertEquals("the next day's times are asked for", 1, timeRequests(backend, before));
        }
    }

    /**
     * Counts log lines from index from onward that begin with the time-list path. from must not
     * exceed the log's current size, or subList throws.
     */
    private static long timeRequests(BackendServer backend, int from) {
        List<String> log = backend.store().log();
        return log.subList(from, log.size()).stream().filter(line -> line.startsWith("/appointment/getAppointmentTimeList")).count();
    }
}
