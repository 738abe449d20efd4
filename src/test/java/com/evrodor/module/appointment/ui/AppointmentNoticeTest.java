/*
 * Checks that booking at a hospital with its appointment notice switched on stops at the notice
 * until an option is chosen. The backend, routes and sign-in are set up in that order, then the
 * hospital is registered with a notice object. The booking screen is built from the intent the
 * router started. The test first reads back the notice's two option labels and title. It then
 * shows that tapping a2e with no choice only raises a toast, while choosing b3 first lets the same
 * tap reach the date picker ks.
 */
package com.evrodor.module.appointment.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.TextView;

import com.evrodor.harness.AppHost;
import com.evrodor.harness.TestAccounts;
import com.evrodor.module.base.route.AppointmentRouter;
import com.evrodor.yeemiao.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/**
 * A hospital's appointment notice: booking there (AppointmentRouter) first shows the notice; a
 * choice is needed, and agreeing goes on to the date step.
 */
@RunWith(RobolectricTestRunner.class)
public class AppointmentNoticeTest {

    @Test
    public void noticeMustBeAgreedBeforeBooking() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        TestAccounts.signIn(backend, "13800000261", 261);
        JsonObject hospital = MakeAppointmentActivityTest.bookingHospital("Birch Clinic", 2);
        // Setting appointmentNoticeConfig to 1 on the shared hospital shape is what switches the
        // notice on. The notice object added below supplies the title, the HTML content and the
        // two option labels that the assertions read back.
        hospital.getAsJsonObject("appointmentConfig").addProperty("appointmentNoticeConfig", 1);
        JsonObject notice = new JsonObject();
        notice.addProperty("title", "Before you book");
        notice.addProperty("content", "<p>Bring the vaccination card.</p>");
        notice.addProperty("agreeOption", "My child is well");
        notice.addProperty("rejectOption", "My child has a fever");
        hospital.add("appointmentNotice", notice);
        long hospitalId = backend.hospitals.addHospital(hospital);

        Application app = RuntimeEnvironment.getApplication();
        AppointmentRouter.openMakeAppointmentForHospital(app, 261L, hospitalId, false);
        // The router only starts an intent on the application, and Robolectric builds the activity
        // from that intent, so the router's extras reach the screen as they would on a device.
        MakeAppointmentActivity activity = Robolectric.buildActivity(MakeAppointmentActivity.class, Shadows.shadowOf(app).getNextStartedActivity()).setup().get();
        // The notice is bound asynchronously after setup, so the test polls until b3 carries the
        // agree label instead of asserting right away.
        TestAccounts.waitFor(() -> activity.findViewById(R.id.b3) != null && "My child is well".contentEquals(((TextView) activity.findViewById(R.id.b3)).getText()));
        assertEquals("My child is well", ((TextView) activity.findViewById(R.id.b3)).getText().toString());
        assertEquals("My child has a fever", ((TextView) activity.findViewById(R.id.a92)).getText().toString());
        assertTrue(AppHost.describe(activity), AppHost.describe(activity).contains("Before you book"));

        // Tapping a2e with nothing chosen must leave the screen in place, which shows only as the
        // toast and as the absence of ks.
        activity.findViewById(R.id.a2e).performClick();
        assertEquals("请先勾选选项", ShadowToast.getTextOfLatestToast());
        assertNull("no choice, no date step", activity.findViewById(R.id.ks));

        // Clicking b3 before a2e is the only difference from the failed attempt above. The picker
        // then appears asynchronously, hence the wait.
        activity.findViewById(R.id.b3).performClick();
        activity.findViewById(R.id.a2e).performClick();
        TestAccounts.waitFor(() -> activity.findViewById(R.id.ks) != null);
        assertNotNull("agreeing goes on to the dates", activity.findViewById(R.id.ks));
    }
}
