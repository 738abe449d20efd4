package com.evrodor.module.payment.ui;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.evrodor.harness.AppHost;
import com.evrodor.harness.TestAccounts;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.ResultPaymentOrderVerificationCode;
import com.evrodor.module.base.model.grow.order.VaccineOrderApi;
import com.evrodor.module.base.route.PaymentRouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import server.BackendServer;

/** A paid order's detail shows the verification code the clinic checks. */
@RunWith(RobolectricTestRunner.class)
public class VaccineOrderDetailActivityTest {

    @Test
    public void paidOrderShowsItsVerificationCode() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        TestAccounts.signIn(backend, "13800000962", 962);
        String orderNo = PaymentOrderListActivityTest.order(962, "66.00");
        backend.appointments.paid(orderNo);
        String[] code = new String[1];
        VaccineOrderApi.getVerificationCode(null, orderNo, new TypedApiCallback<ResultPaymentOrderVerificationCode>() {
            @Override
            public void onSuccess(ApiResponse<ResultPaymentOrderVerificationCode> response) {
                code[0] = response.getData().code;
            }
        });
        TestAccounts.waitFor(() -> code[0] != null);

        Application app = RuntimeEnvironment.getApplication();
        PaymentRouter.openVaccinePayDetail(app, orderNo);
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        Activity detail = Robolectric.buildActivity(VaccineOrderDetailActivity.class, intent).setup().get();
        TestAccounts.waitFor(() -> AppHost.describe(detail).contains(code[0]));

        String shown = AppHost.describe(detail);
        assertTrue(shown, shown.contains(code[0]) && !shown.contains("正在获取..."));
    }
}
