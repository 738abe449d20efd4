/*
 * Follows a paid vaccine order from its detail screen to ApplyRefundActivity and back. The test
 * signs in, makes an order and marks it paid on the backend, opens VaccineOrderDetailActivity
 * through PaymentRouter, finds buttons by their visible text with withText, and builds the refund
 * screen from the request the detail started for a result. After the refund screen finishes with
 * RESULT_OK, a freshly opened detail and the backend log both show the order waiting for its
 * refund.
 */
package com.evrodor.module.payment.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrodor.harness.AppHost;
import com.evrodor.harness.TestAccounts;
import com.evrodor.module.base.route.PaymentRouter;
import com.evrodor.yeemiao.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import server.BackendServer;

/** A paid order's detail offers a refund; asking for it with a reason leaves the order waiting for its refund. */
@RunWith(RobolectricTestRunner.class)
public class ApplyRefundActivityTest {

    @Test
    public void refundRequestedWithAReason() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        TestAccounts.signIn(backend, "13800000136", 36);
        String orderNo = PaymentOrderListActivityTest.order(36, "88.00");
        // The order is marked paid before the detail opens, so the detail loads it as paid.
        backend.appointments.paid(orderNo);

        Activity detail = openDetail(orderNo);
        TestAccounts.waitFor(() -> withText(detail.getWindow().getDecorView(), "申请退款") != null);
        withText(detail.getWindow().getDecorView(), "申请退款").performClick();
        // getNextStartedActivityForResult gives null if the click started nothing, which the
        // assertNotNull reports.
        ShadowActivity.IntentForResult ask = Shadows.shadowOf(detail).getNextStartedActivityForResult();
        assertNotNull("the refund screen is opened", ask);
        Activity refund = Robolectric.buildActivity(ApplyRefundActivity.class, ask.intent).setup().get();
        ((LinearLayout) refund.findViewById(R.id.yv)).getChildAt(0).performClick();
        // The first child of R.id.yv is clicked before R.id.aa4; waitFor then polls until the
        // screen finishes.
        refund.findViewById(R.id.aa4).performClick();
        TestAccounts.waitFor(refund::isFinishing);

        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(refund).getResultCode());
        // A new detail activity is built instead of reusing the first, so it loads the order's
        // state afresh from the backend.
        Activity again = openDetail(orderNo);
        TestAccounts.waitFor(() -> withText(again.getWindow().getDecorView(), "取消申请") != null);
        assertTrue(AppHost.describe(again), withText(again.getWindow().getDecorView(), "取消申请") != null);
        String log = String.join("\n", backend.store().log());
        assertTrue(log, log.contains("order " + orderNo + " waits for refund"));
    }

    private static Activity openDetail(String orderNo) {
        Application app = RuntimeEnvironment.getApplication();
        PaymentRouter.openVaccinePayDetail(app, orderNo);
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(VaccineOrderDetailActivity.class, intent).setup().get();
    }

    /** The shown view whose text is the given one, or null. */
    private static View withText(View view, String text) {
        // Skips a view that is GONE or INVISIBLE together with its whole subtree; otherwise
        // searches depth first in child order and returns the first TextView whose text equals the
        // given string, contentEquals also matching styled CharSequence text.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
