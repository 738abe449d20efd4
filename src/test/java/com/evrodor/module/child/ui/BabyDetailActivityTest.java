package com.evrodor.module.child.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.evrodor.harness.AppHost;
import com.evrodor.module.base.route.ChildRouter;
import com.evrodor.module.child.ChildAccount;
import com.evrodor.yeemiao.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The child's record (BabyDetailActivity, reached through ChildRouter), its QR code button and the QR code screen. */
@RunWith(RobolectricTestRunner.class)
public class BabyDetailActivityTest {

    @Test
    public void detailShowsTheChildAndOpensItsQrCode() throws Exception {
        ChildAccount account = new ChildAccount("小雨", "2025-03-08");
        ChildRouter.openChildDetail(RuntimeEnvironment.getApplication(), account.childId, null);
        BabyDetailActivity activity = ChildAccount.started(BabyDetailActivity.class);

        assertTrue(AppHost.describe(activity), AppHost.describe(activity).contains("小雨"));
        assertTrue(AppHost.describe(activity), AppHost.describe(activity).contains("2025.03.08"));

        activity.findViewById(R.id.um).performClick();
        Intent qr = shadowOf(activity).getNextStartedActivity();
        assertEquals(BabyDetailQrCodeActivity.class.getName(), qr.getComponent().getClassName());
        assertEquals(account.childId, qr.getLongExtra("childId", -1));

        // the QR code screen opens with its note and shows the codes the backend gives the child
        BabyDetailQrCodeActivity codes = Robolectric.buildActivity(BabyDetailQrCodeActivity.class, qr).setup().get();
        assertEquals(codes.getString(R.string.d2), ((TextView) codes.findViewById(R.id.akw)).getText().toString());
        ChildAccount.waitFor(() -> codes.findViewById(R.id.y3).getVisibility() == View.GONE);
    }

    @Test
    public void anotherAccountsChildIsNotShown() throws Exception {
        new ChildAccount("小雨", "2025-03-08");
        ChildRouter.openChildDetail(RuntimeEnvironment.getApplication(), 987654L, null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        BabyDetailActivity activity = Robolectric.buildActivity(BabyDetailActivity.class, intent).create().get();

        assertTrue(activity.isFinishing());
    }
}
