/*
 * Registers the routes, asks AppointmentRouter to open the booking screen with a null hospital,
 * and reads the started intent from the application's shadow. The extras are read with a default
 * of 0, so an absent extra fails the -1 checks.
 */
package com.evrodor.module.base.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.evrodor.harness.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The booking screen's route: a missing hospital travels as -1. Runs once MakeAppointmentActivity is built (pom: testExcludes). */
@RunWith(RobolectricTestRunner.class)
public class MakeAppointmentRouteTest {

    @Test
    public void nullHospitalIsSentAsMinusOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.registerRoutes();
        AppointmentRouter.openMakeAppointment(app, null, false);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertTrue("no screen was started", intent != null);
        assertEquals(-1L, intent.getLongExtra("childId", 0));
        assertEquals(-1L, intent.getLongExtra("hospitalId", 0));
    }
}
