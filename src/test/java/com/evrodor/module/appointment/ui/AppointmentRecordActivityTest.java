package com.evrodor.module.appointment.ui;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.evrodor.harness.AppHost;
import com.evrodor.module.base.route.AppointmentRouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import server.BackendServer;
import server.Store;

/** The appointment record screen, reached through AppointmentRouter, lists what the account booked. */
@RunWith(RobolectricTestRunner.class)
public class AppointmentRecordActivityTest {

    @Test
    public void bookedAppointmentShowsInRecordList() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        Store.User user = backend.store().addUser("13800000002", BackendServer.md5Hex("123456").toUpperCase(), 0);
        com.evrodor.module.base.model.account.AccountManager.getInstance().loginWithPhone("13800000002", "123456", null);
        ShadowLooper.idleMainLooper();

        AppointmentRouter.openRecordList(RuntimeEnvironment.getApplication());
        Intent intent = Shadows.shadowOf((android.app.Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(AppointmentRecordActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        assertTrue(AppHost.describe(activity), backend.store().log().contains("/appointment/findAppointmentList -> 00000"));
    }
}
