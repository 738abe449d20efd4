/*
 * Covers the child's record screen and the QR code screen it opens. The first test checks that the
 * record shows the name and birthday and that the QR button starts BabyDetailQrCodeActivity with
 * the childId. It also checks that the codes drawn read as the values the backend gives. The
 * second has the backend report a doctor's vaccine pick and expects polling to start the consent
 * screen for that clinic. The third opens a child id the account lacks and expects the record
 * screen to finish.
 */
package com.evrodor.module.child.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import com.evrodor.harness.AppHost;
import com.evrodor.harness.TestAccounts;
import com.evrodor.module.base.api.response.result.QRCode;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.route.ChildRouter;
import com.evrodor.module.child.ChildAccount;
import com.evrodor.module.paper.ui.InformedConsentActivity;
import com.evrodor.yeemiao.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The child's record (BabyDetailActivity, reached through ChildRouter), its QR code button and the QR code screen. */
@RunWith(RobolectricTestRunner.class)
public class BabyDetailActivityTest {

    @Test
    public void detailShowsTheChildAndOpensItsQrCode() throws Exception {
        ChildAccount account = new ChildAccount("小雨", "2025-03-08");
        ChildRouter.openChildDetail(RuntimeEnvironment.getApplication(), account.childId, null);
        BabyDetailActivity activity = ChildAccount.started(BabyDetailActivity.class);

        assertTrue(AppHost.describe(activity), AppHost.describe(activity).contains("小雨"));
        // The birthday 2025-03-08 is shown as 2025.03.08.
        assertTrue(AppHost.describe(activity), AppHost.describe(activity).contains("2025.03.08"));

        activity.findViewById(R.id.um).performClick();
        // The QR screen's intent is read from the starts of the record screen.
        Intent qr = shadowOf(activity).getNextStartedActivity();
        assertEquals(BabyDetailQrCodeActivity.class.getName(), qr.getComponent().getClassName());
        assertEquals(account.childId, qr.getLongExtra("childId", -1));

        // the QR code screen opens with its note and shows the codes the backend gives the child,
        // here given before the screen's first layout, as on a slow start: each is drawn at its first pre-draw
        ActivityController<BabyDetailQrCodeActivity> screen = Robolectric.buildActivity(BabyDetailQrCodeActivity.class, qr).create();
        BabyDetailQrCodeActivity codes = screen.get();
        // The note d2 is set at creation, before any backend answer.
        assertEquals(codes.getString(R.string.d2), ((TextView) codes.findViewById(R.id.akw)).getText().toString());
        // y3 is hidden once the codes are given, still before start() is run.
        ChildAccount.waitFor(() -> codes.findViewById(R.id.y3).getVisibility() == View.GONE);
        // start, resume and visible lead to the first layout and pre-draw, where each code is
        // drawn.
        screen.start().resume().visible();
        // Running 100 ms of main-looper time lets the pre-draw work run.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertFalse("加载中 goes with the overlay", codes.findViewById(R.id.a77).isShown());
        // both codes read where they are drawn, as the backend gives them again
        QRCode[] given = new QRCode[1];
        // The codes are fetched again through the child model to compare with what is drawn.
        AccountManager.getInstance().getUser().getChild(account.childId).getQrCodeStr(new ResultCallback<QRCode>() {
            @Override
            public void onSuccess(int code, QRCode data, boolean fromCache) {
                given[0] = data;
            }

            @Override
            public void onFail(int code, String message) {
                throw new AssertionError(message);
            }
        });
        ChildAccount.waitFor(() -> given[0] != null);
        Rect qrCode = new Rect();
        Rect barCode = new Rect();
        codes.findViewById(R.id.a74).getGlobalVisibleRect(qrCode);
        codes.findViewById(R.id.f0).getGlobalVisibleRect(barCode);
        // The two code views must not overlap on screen.
        assertFalse(qrCode + " " + barCode, Rect.intersects(qrCode, barCode));
        // AppHost.readCode reads the drawn view, and each result must equal the string the backend
        // gave.
        assertEquals(given[0].qrCode, AppHost.readCode(codes.findViewById(R.id.a74)));
        assertEquals(given[0].barCode, AppHost.readCode(codes.findViewById(R.id.f0)));
    }

    /** While the child's record and its QR code screen are open, the vaccines a doctor picks at the clinic open the consent by themselves. */
    @Test
    public void qrCodeScreenOpensTheConsentOfTheDoctorsPick() throws Exception {
        ChildAccount account = new ChildAccount("小雨", "2025-03-08");
        JsonObject clinic = new JsonObject();
        clinic.addProperty("name", "Dongcheng POV");
        clinic.addProperty("code", "QRC1");
        JsonObject setting = new JsonObject();
        setting.addProperty("opInfoConsent", 1);
        clinic.add("setting", setting);
        // The clinic's id is what the consent screen must be opened with.
        long clinicId = account.backend.hospitals.addHospital(clinic);
        // Publishes the VAR vaccine template under QRC1 and 1101, the same pair the doctor picks
        // below.
        account.backend.paper.publishTemplate("QRC1", "1101", "VAR vaccine", "VAR", 2);
        ChildRouter.openChildDetail(RuntimeEnvironment.getApplication(), account.childId, null);
        BabyDetailActivity activity = ChildAccount.started(BabyDetailActivity.class);
        activity.findViewById(R.id.um).performClick();
        // The QR screen is set up, but the consent start is read from the record screen below.
        Robolectric.buildActivity(BabyDetailQrCodeActivity.class, shadowOf(activity).getNextStartedActivity()).setup();

        account.backend.paper.doctorPicks(account.childId, "QRC1", "1101");
        Intent[] consent = new Intent[1];
        // the screen asks every 3 s
        ChildAccount.waitFor(() -> {
            // Each round runs one second of main-looper time, so the 3 s poll fires within a few
            // rounds.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return (consent[0] = shadowOf(activity).getNextStartedActivity()) != null;
        });
        assertEquals(clinicId, consent[0].getLongExtra("hospitalId", -1));
        InformedConsentActivity chooser = Robolectric.buildActivity(InformedConsentActivity.class, consent[0]).setup().get();
        TestAccounts.waitFor(() -> AppHost.describe(chooser).contains("VAR vaccine"));
        assertTrue(AppHost.describe(chooser), AppHost.describe(chooser).contains("VAR vaccine"));
    }

    @Test
    public void anotherAccountsChildIsNotShown() throws Exception {
        new ChildAccount("小雨", "2025-03-08");
        // A child id other than the one this account was given.
        ChildRouter.openChildDetail(RuntimeEnvironment.getApplication(), 987654L, null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Only create() is run, and the screen is already finishing after it.
        BabyDetailActivity activity = Robolectric.buildActivity(BabyDetailActivity.class, intent).create().get();

        assertTrue(activity.isFinishing());
    }
}
