/*
 * Covers the full-size QR code of an appointment booked for today. The appointment's detail screen
 * is opened through the router, and its tappable code is clicked. The QR activity is built from
 * the for-result intent that the tap started. The backend's request log, sliced from a recorded
 * size, shows the screen polling ticket check-in. Marking the ticket taken then makes the screen
 * finish with RESULT_OK and the appointment code. A second instance built from the same intent
 * checks that a plain tap also closes it.
 */
package com.evrodor.module.appointment.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrodor.harness.AppHost;
import com.evrodor.harness.TestAccounts;
import com.evrodor.module.base.api.response.result.ResultMakeAppointment;
import com.evrodor.module.base.route.AppointmentRouter;
import com.evrodor.yeemiao.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import server.BackendServer;

/**
 * The appointment's QR code: on the vaccination day, tapping the code on the appointment's page opens
 * it full size with the booking's QR text; the screen waits for the ticket taken with it at the clinic.
 */
@RunWith(RobolectricTestRunner.class)
public class AppointmentQrCodeActivityTest {

    @Test
    public void tappedCodeOpensTheBookingsQrCodeUntilTheTicketIsTaken() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        TestAccounts.signIn(backend, "13800000231", 231);
        long hospitalId = backend.hospitals.addHospital(MakeAppointmentActivityTest.bookingHospital("Birch Clinic", 2));
        // on the vaccination day the appointment's page shows the code to take a number with
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.ROOT).format(new java.util.Date());
        // The booking is made for today's date because only on the vaccination day does the detail
        // page show a tappable code.
        ResultMakeAppointment booked = AppointmentDetailActivityTest.book(231, hospitalId, today, 18);

        Application app = RuntimeEnvironment.getApplication();
        AppointmentRouter.openAppointmentDetail(app, booked.appointmentId, 231L);
        Activity detail = Robolectric.buildActivity(AppointmentDetailActivity.class, Shadows.shadowOf(app).getNextStartedActivity()).setup().get();
        // The code view appears only after the detail has loaded, so tappableCode is polled until
        // it finds a match.
        TestAccounts.waitFor(() -> tappableCode(detail.getWindow().getDecorView()) != null);
        tappableCode(detail.getWindow().getDecorView()).performClick();
        // qrRequest drains the detail's started-for-result queue, so any other screens started
        // before the QR screen are consumed here and skipped.
        Intent intent = qrRequest(detail);
        assertNotNull("the QR code screen is opened", intent);

        // Recording the log size first means only requests made by this QR screen are searched,
        // not check-in lines from earlier tests sharing the backend.
        int before = backend.store().log().size();
        ActivityController<AppointmentQrCodeActivity> controller = Robolectric.buildActivity(AppointmentQrCodeActivity.class, intent).setup();
        Activity qr = controller.get();
        // The booking's qrstr travels in the qrinfo extra, and AppHost.readCode decodes the drawn
        // image to prove the same text was rendered.
        assertEquals(booked.qrstr, intent.getStringExtra("qrinfo"));
        assertEquals("接种当天，凭此二维码即可获取预约号", ((TextView) qr.findViewById(R.id.a76)).getText().toString());
        assertEquals("the clinic reads the drawn code", booked.qrstr, AppHost.readCode(qr.findViewById(R.id.a74)));
        // At least one check-in call logged with reply 00000 must appear, and the screen must
        // still be open afterwards. This shows that such a reply keeps it waiting.
        TestAccounts.waitFor(() -> String.join("\n", backend.store().log().subList(before, backend.store().log().size())).contains("/appointment/ticket/checkIn -> 00000"));
        assertFalse("no ticket yet: the screen waits", qr.isFinishing());

        // Only after the backend marks this appointment's ticket taken can a later check-in poll
        // close the screen.
        backend.appointments.ticketTaken(booked.appointmentCode);
        // the screen asks again every 5 s
        TestAccounts.waitFor(() -> {
            // Each pass advances the paused main looper by one second, so the screen's delayed
            // re-request actually runs. With the five-second interval, a poll falls due within
            // about five passes.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return qr.isFinishing();
        });
        assertTrue("the ticket taken closes it", qr.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(qr).getResultCode());
        assertEquals(booked.appointmentCode, Shadows.shadowOf(qr).getResultIntent().getStringExtra("appointmentCode"));
        // The first screen is taken through the end of its lifecycle before the same intent builds
        // a fresh instance for the tap check.
        controller.pause().stop().destroy();

        Activity again = Robolectric.buildActivity(AppointmentQrCodeActivity.class, intent).setup().get();
        again.findViewById(com.umeng.R.id.content).performClick();
        assertTrue("a tap closes it", again.isFinishing());
    }

    /** The QR image that takes taps (the small code on the ticket row has none). */
    private static View tappableCode(View view) {
        // All three tests must pass. The ticket row's small code shares the id cp but has no click
        // listener, and isShown excludes copies inside hidden parents.
        if (view.getId() == R.id.cp && view.hasOnClickListeners() && view.isShown()) {
            return view;
        }
        // Folding the instanceof test into the loop condition makes leaf views stop at once. The
        // search is depth-first in child order and returns the first match, or null when none of
        // the tree matches.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = tappableCode(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The screen's request for the QR code screen, once made (other screens it started are passed over). */
    private static Intent qrRequest(Activity detail) {
        ShadowActivity.IntentForResult started;
        // Each call removes one entry from the shadow's queue, so the scan consumes everything up
        // to and including the QR request. It returns null once the queue is empty without a
        // match.
        while ((started = Shadows.shadowOf(detail).getNextStartedActivityForResult()) != null) {
            if (AppointmentQrCodeActivity.class.getName().equals(started.intent.getComponent().getClassName())) {
                return started.intent;
            }
        }
        return null;
    }
}
