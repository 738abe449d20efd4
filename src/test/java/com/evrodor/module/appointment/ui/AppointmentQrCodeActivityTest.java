package com.evrodor.module.appointment.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import org.robolectric.shadows.ShadowActivity;

import server.BackendServer;

/** The appointment's QR code: on the vaccination day, tapping the code on the appointment's page opens it full size with the booking's QR text. */
@RunWith(RobolectricTestRunner.class)
public class AppointmentQrCodeActivityTest {

    @Test
    public void tappedCodeOpensTheBookingsQrCode() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        TestAccounts.signIn(backend, "13800000231", 231);
        // on the vaccination day the appointment's page shows the code to take a number with
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.ROOT).format(new java.util.Date());
        ResultMakeAppointment booked = AppointmentDetailActivityTest.book(231, 9L, today, 18);

        Application app = RuntimeEnvironment.getApplication();
        AppointmentRouter.openAppointmentDetail(app, booked.appointmentId, 231L);
        Activity detail = Robolectric.buildActivity(AppointmentDetailActivity.class, Shadows.shadowOf(app).getNextStartedActivity()).setup().get();
        TestAccounts.waitFor(() -> tappableCode(detail.getWindow().getDecorView()) != null);
        tappableCode(detail.getWindow().getDecorView()).performClick();
        Intent intent = qrRequest(detail);
        assertNotNull("the QR code screen is opened", intent);

        Activity qr = Robolectric.buildActivity(AppointmentQrCodeActivity.class, intent).setup().get();
        assertEquals(booked.qrstr, intent.getStringExtra("qrinfo"));
        assertEquals("接种当天，凭此二维码即可获取预约号", ((TextView) qr.findViewById(R.id.a76)).getText().toString());
        assertNotNull("the code is drawn", ((ImageView) qr.findViewById(R.id.a74)).getDrawable());
        qr.findViewById(com.umeng.R.id.content).performClick();
        assertTrue("a tap closes it", qr.isFinishing());
    }

    /** The QR image that takes taps (the small code on the ticket row has none). */
    private static View tappableCode(View view) {
        if (view.getId() == R.id.cp && view.hasOnClickListeners() && view.isShown()) {
            return view;
        }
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
        while ((started = Shadows.shadowOf(detail).getNextStartedActivityForResult()) != null) {
            if (AppointmentQrCodeActivity.class.getName().equals(started.intent.getComponent().getClassName())) {
                return started.intent;
            }
        }
        return null;
    }
}
