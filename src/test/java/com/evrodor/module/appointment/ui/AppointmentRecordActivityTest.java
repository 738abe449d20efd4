/*
 * Shows that an appointment made through AppointmentApi appears on the record list screen. The
 * test creates a user with one child directly in the backend store and signs in through
 * AccountManager. It books for that child and records the result, then opens the list through the
 * router. Each asynchronous step is awaited with the local waitFor, which keeps running
 * main-looper tasks so callbacks are delivered. Finally the test searches the screen's text for
 * the booking's formatted code.
 */
package com.evrodor.module.appointment.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.evrodor.harness.AppHost;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.ResultMakeAppointment;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.appointment.AppointmentApi;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.vo.Appointment;
import com.evrodor.module.base.route.AppointmentRouter;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import server.BackendServer;
import server.Store;

/** The appointment record screen, reached through AppointmentRouter, lists what the account booked. */
@RunWith(RobolectricTestRunner.class)
public class AppointmentRecordActivityTest {

    @Test
    public void bookedAppointmentShowsInRecordList() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        // The stored password is the upper-case MD5 hex of the plain password that loginWithPhone
        // sends below.
        Store.User user = backend.store().addUser("13800000051", BackendServer.md5Hex("123456").toUpperCase(), 0);
        JsonObject child = new JsonObject();
        child.addProperty("id", 21);
        child.addProperty("name", "Bao");
        child.addProperty("gender", 1);
        child.addProperty("birthday", "2026-01-01 00:00:00");
        // The child's id 21 is the same value the booking names later through extra.childId, as
        // the string "21".
        user.children.add(child);
        // A one-element array lets the anonymous callback set a flag that the lambda passed to
        // waitFor can read, since both may only capture effectively final locals.
        boolean[] signedIn = new boolean[1];
        AccountManager.getInstance().loginWithPhone("13800000051", "123456", new ResultCallback<Void>() {
            @Override
            public void onSuccess(int code, Void data, boolean fromCache) {
                signedIn[0] = true;
            }

            @Override
            public void onFail(int code, String msg) {
                throw new AssertionError(msg);
            }
        });
        waitFor(() -> signedIn[0]);

        Appointment.ExtraInfo extra = new Appointment.ExtraInfo();
        extra.childId = "21";
        ResultMakeAppointment[] booked = new ResultMakeAppointment[1];
        // The booking is made straight through the API rather than the booking screen, so the
        // record list is the only screen this test drives.
        AppointmentApi.makeAppointment(5L, "H5", "2026-12-20", 9, "09:00", "10:00", null, extra, null, null, new TypedApiCallback<ResultMakeAppointment>() {
            @Override
            public void onSuccess(ApiResponse<ResultMakeAppointment> response) {
                booked[0] = response.getData();
            }

            @Override
            public void onError(ApiException e) {
                throw new AssertionError(e.getDetail());
            }
        });
        waitFor(() -> booked[0] != null);
        assertNotNull(booked[0]);

        AppointmentRouter.openRecordList(RuntimeEnvironment.getApplication());
        Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(AppointmentRecordActivity.class, intent).setup().get();
        // The list shows the code in the form Appointment.formatCode gives, so the raw
        // appointmentCode would not be found in the screen text.
        String code = Appointment.formatCode(booked[0].appointmentCode);
        waitFor(() -> AppHost.describe(activity).contains(code));

        assertTrue(AppHost.describe(activity), AppHost.describe(activity).contains(code));
    }

    /**
     * Up to 600 passes of 25 ms, about 15 seconds, each followed by running the main looper's
     * pending tasks. On timeout it returns silently, so the assertion after it is what reports the
     * failure.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 600 && !condition.call(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
    }
}
