package com.evrodor.module.payment.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.harness.AppHost;
import com.evrodor.harness.TestAccounts;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.model.grow.order.VaccineOrderApi;
import com.evrodor.module.base.route.PaymentRouter;
import com.evrodor.yeemiao.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import server.BackendServer;

/** The order list, reached through PaymentRouter, shows the account's vaccine orders; a paid one opens its detail. (A tall screen holds both order cards.) */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class PaymentOrderListActivityTest {

    @Test
    public void paidOrderOpensItsDetail() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        TestAccounts.signIn(backend, "13800000135", 35);
        String unpaid = order(35, "98.00");
        String paid = order(35, "120.50");
        backend.appointments.paid(paid);

        Application app = RuntimeEnvironment.getApplication();
        PaymentRouter.openOrderList(app);
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        Activity list = Robolectric.buildActivity(PaymentOrderListActivity.class, intent).setup().get();
        TestAccounts.waitFor(() -> card(list, "120.50") != null && card(list, "98.00") != null);

        assertEquals("待支付", ((TextView) card(list, "98.00").findViewById(R.id.a2q)).getText().toString());
        assertEquals("已支付", ((TextView) card(list, "120.50").findViewById(R.id.a2q)).getText().toString());
        card(list, "120.50").performClick();
        Intent detailIntent = Shadows.shadowOf(list).getNextStartedActivity();
        assertNotNull("the order's detail is opened", detailIntent);
        Activity detail = Robolectric.buildActivity(VaccineOrderDetailActivity.class, detailIntent).setup().get();
        TestAccounts.waitFor(() -> AppHost.describe(detail).contains(paid));
        assertTrue(AppHost.describe(detail), AppHost.describe(detail).contains(paid));
    }

    /** Orders a vaccine at a hospital through the app's API, as the vaccine shop does; returns the order's number. */
    static String order(long childId, String price) throws Exception {
        String[] orderNo = new String[1];
        VaccineOrderApi.createOrder(null, "H1", childId, "0301", "M1", price, "0.5ml", null, new TypedApiCallback<String>() {
            @Override
            public void onSuccess(ApiResponse<String> response) {
                orderNo[0] = response.getData();
            }

            @Override
            public void onError(ApiException e) {
                throw new AssertionError(e.getDetail());
            }
        });
        TestAccounts.waitFor(() -> orderNo[0] != null);
        return orderNo[0];
    }

    /** The order card (a row of the order list) showing the amount, or null. */
    static View card(Activity list, String amount) {
        return card(list.getWindow().getDecorView(), amount);
    }

    private static View card(View view, String amount) {
        if (view instanceof RecyclerView && view.getId() != View.NO_ID) {
            RecyclerView orders = (RecyclerView) view;
            for (int i = 0; i < orders.getChildCount(); i++) {
                TextView amountView = orders.getChildAt(i).findViewById(R.id.a2o);
                if (amountView != null && amount.contentEquals(amountView.getText())) {
                    return orders.getChildAt(i);
                }
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = card(((ViewGroup) view).getChildAt(i), amount);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
