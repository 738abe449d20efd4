/*
 * Robolectric tests of VaccineOrderDetailActivity. Orders are made through VaccineOrderApi, either
 * with PaymentOrderListActivityTest.order or with appointmentOrder here, and marked paid on the
 * backend. The detail is then opened either by PaymentRouter.openVaccinePayDetail with the order
 * number or by clicking the order's card in the list. Each test waits on the screen's
 * AppHost.describe text and asserts on it. The voucher test also calls the backend's
 * voucherIssued, moves the looper clock so the screen's poll picks the change up, and keeps its
 * ActivityController to stop the screen at the end.
 */
package com.evrodor.module.payment.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.evrodor.harness.AppHost;
import com.evrodor.harness.TestAccounts;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.ResultPaymentOrderVerificationCode;
import com.evrodor.module.base.model.grow.order.VaccineOrderApi;
import com.evrodor.module.base.route.PaymentRouter;
import com.evrodor.yeemiao.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import server.BackendServer;
import server.Store;

/**
 * A paid order's detail shows the verification code the clinic checks, and the vouchers (the
 * appointment's and the vaccine's) to take at the clinic's ticket machine. (A tall screen holds
 * the order list's cards.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class VaccineOrderDetailActivityTest {

    @Test
    public void paidOrderShowsItsVerificationCode() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        TestAccounts.signIn(backend, "13800000962", 962);
        String orderNo = PaymentOrderListActivityTest.order(962, "66.00");
        backend.appointments.paid(orderNo);
        // A holder for the code the API reports; reading it here gives the value the screen must
        // show, without the test knowing how codes are made.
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
        // Besides the code, the text 正在获取... must be gone, so a screen still loading another field
        // fails.
        assertTrue(shown, shown.contains(code[0]) && !shown.contains("正在获取..."));
    }

    /**
     * Vouchers: a vaccine paid with an appointment, opened from the order list, shows both
     * vouchers not yet taken and the code to take them with; once the ticket machine prints the
     * vaccine voucher, the screen's poll shows it taken.
     */
    @Test
    public void paidAppointmentOrderShowsItsVouchers() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        TestAccounts.signIn(backend, "13800000531", 531);
        // The order is made with an appointment code, so it carries both vouchers.
        String orderNo = appointmentOrder(531, "210.00", "100000000531");
        backend.appointments.paid(orderNo);

        Application app = RuntimeEnvironment.getApplication();
        PaymentRouter.openOrderList(app);
        Activity list = Robolectric.buildActivity(PaymentOrderListActivity.class, Shadows.shadowOf(app).getNextStartedActivity()).setup().get();
        TestAccounts.waitFor(() -> PaymentOrderListActivityTest.card(list, "210.00") != null);
        PaymentOrderListActivityTest.card(list, "210.00").performClick();
        Intent detailIntent = Shadows.shadowOf(list).getNextStartedActivity();
        assertNotNull("the order's detail is opened", detailIntent);
        // The controller is kept, unlike in the other tests, because the screen is paused and
        // stopped at the end.
        ActivityController<VaccineOrderDetailActivity> controller = Robolectric.buildActivity(VaccineOrderDetailActivity.class, detailIntent).setup();
        Activity detail = controller.get();
        // Waits for the 验证码 line and for 正在获取... to be gone, so the voucher texts below are read
        // only after loading.
        TestAccounts.waitFor(() -> AppHost.describe(detail).contains("验证码: ") && !AppHost.describe(detail).contains("正在获取..."));

        String shown = AppHost.describe(detail);
        assertTrue(shown, shown.contains("预约凭证  未取") && shown.contains("购苗凭证  未取"));
        // (?s) lets . match line breaks in the multi-line description, so the pattern finds 验证码:
        // followed by six digits anywhere; for example "验证码: 123456" matches, while five digits
        // followed by a non-digit does not.
        assertTrue(shown, shown.contains("预约码: ") && shown.matches("(?s).*验证码: \\d{6}.*"));

        // The backend marks the vaccine voucher as printed; idling the main looper by 15 seconds
        // of its clock lets the screen's poll run and fetch the new state.
        backend.appointments.voucherIssued(orderNo);
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        TestAccounts.waitFor(() -> AppHost.describe(detail).contains("购苗凭证  已取"));
        shown = AppHost.describe(detail);
        assertTrue(shown, shown.contains("购苗凭证  已取") && !shown.contains("购苗凭证  未取"));
        // the poll stops with the screen
        controller.pause().stop();
    }

    /** An account with a boy and a girl: the girl's order names her as a girl. */
    @Test
    public void aGirlsOrderNamesHerAsAGirl() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        Store.User user = TestAccounts.signIn(backend, "13800000149", 149);
        // The girl is a JSON child record with id 150 and gender 2, next to the account's own
        // child 149; the order below is made for 150.
        JsonObject girl = new JsonObject();
        girl.addProperty("id", 150);
        girl.addProperty("name", "Mei");
        girl.addProperty("gender", 2);
        girl.addProperty("birthday", "2025-03-01 00:00:00");
        // The store is shared with the backend's request handling, so the child is added while
        // holding its lock.
        synchronized (backend.store()) {
            user.children.add(girl);
        }
        String orderNo = PaymentOrderListActivityTest.order(150, "58.00");
        backend.appointments.paid(orderNo);

        Application app = RuntimeEnvironment.getApplication();
        PaymentRouter.openVaccinePayDetail(app, orderNo);
        Activity detail = Robolectric.buildActivity(VaccineOrderDetailActivity.class, Shadows.shadowOf(app).getNextStartedActivity()).setup().get();
        TestAccounts.waitFor(() -> AppHost.describe(detail).contains("Mei"));

        // The assertion message carries the whole screen text, so a failure shows what was
        // displayed beside hy.
        assertEquals(AppHost.describe(detail), "(女)", ((TextView) detail.findViewById(R.id.hy)).getText().toString());
    }

    /** The vouchers are the account's own: another account's order number opens no detail, only the error. */
    @Test
    public void anotherAccountsOrderShowsNoVouchers() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        TestAccounts.signIn(backend, "13800000532", 532);
        String othersOrder = PaymentOrderListActivityTest.order(532, "45.00");
        backend.appointments.paid(othersOrder);
        // Account 532 makes and pays the order, then 533 signs in, so the detail is opened for a
        // number that belongs to another account.
        TestAccounts.signIn(backend, "13800000533", 533);

        Application app = RuntimeEnvironment.getApplication();
        PaymentRouter.openVaccinePayDetail(app, othersOrder);
        Activity detail = Robolectric.buildActivity(VaccineOrderDetailActivity.class, Shadows.shadowOf(app).getNextStartedActivity()).setup().get();
        TestAccounts.waitFor(() -> AppHost.describe(detail).contains("订单不存在"));

        String shown = AppHost.describe(detail);
        // Besides the error text, no 凭证 text and not the amount 45.00 may appear, so none of the
        // order's content is shown.
        assertTrue(shown, shown.contains("订单不存在") && !shown.contains("凭证") && !shown.contains("45.00"));
    }

    /** Orders a vaccine with its appointment, as the vaccine shop does after booking; returns the order's number. */
    public static String appointmentOrder(long childId, String price, String appointmentCode) throws Exception {
        String[] orderNo = new String[1];
        // Only the appointment code differs from order(); with no onError here, a failed call
        // never fills orderNo and the wait below cannot end by success.
        VaccineOrderApi.createOrder(null, "H1", childId, "0301", "M1", price, "0.5ml", appointmentCode, new TypedApiCallback<String>() {
            @Override
            public void onSuccess(ApiResponse<String> response) {
                orderNo[0] = response.getData();
            }
        });
        TestAccounts.waitFor(() -> orderNo[0] != null);
        return orderNo[0];
    }
}
