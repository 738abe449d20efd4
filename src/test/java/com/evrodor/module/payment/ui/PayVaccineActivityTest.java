/*
 * Tests the pay flow around PayVaccineActivity. openPayScreen makes an unpaid order for a
 * signed-in child and follows its detail on to the pay screen, where tests choose R.id.b9 and
 * press R.id.a3h, then read the outcome from toasts, showing dialogs, the order's status on the
 * backend, and the backend log counted from an index taken before the action. The shop tests go
 * through ShopVaccineActivity instead, with stock set for sale at a hospital whose setting has
 * isPayment 1. Tests end by waiting on the set of showing dialogs.
 */
package com.evrodor.module.payment.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.common.widget.dialog.IconTextDialog;
import com.evrodor.harness.AppHost;
import com.evrodor.harness.TestAccounts;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.grow.order.VaccineOrderApi;
import com.evrodor.module.base.route.PaymentRouter;
import com.evrodor.module.child.ChildAccount;
import com.evrodor.yeemiao.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

import server.BackendServer;

/**
 * Paying a vaccine order: an unpaid order's detail (PaymentRouter), or an order made in the vaccine
 * shop, leads to the pay screen, which offers the channels the backend opens; Alipay is a billing
 * stand-in that answers unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class PayVaccineActivityTest {

    @Test
    public void alipayAnswersUnpaidAndTheOrderStaysUnpaid() throws Exception {
        BackendServer backend = AppHost.backend();
        Activity pay = openPayScreen(backend, "13800000211", 211, "86.00");
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        // Registering a package under Alipay's package name with the shadow package manager makes
        // the app see it as installed.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(alipay);

        // Requests before this index come from setup; payments and the log checks look only at
        // later ones.
        int seen = backend.store().log().size();
        pay.findViewById(R.id.b9).performClick();
        pay.findViewById(R.id.a3h).performClick();
        // The wait ends when an IconTextDialog shows, which after an unpaid answer asks whether to
        // pay again.
        TestAccounts.waitFor(() -> askedToPayAgain() != null);

        assertNotNull("the unpaid answer asks whether to pay again", askedToPayAgain());
        List<String> calls = backend.store().log().subList(seen, backend.store().log().size());
        assertTrue(calls.toString(), calls.toString().contains("/payment/order/buildPayment -> 00000"));
        assertFalse("the pay screen stays", pay.isFinishing());
        // 1 is the status the shop test's assertion names as waiting for payment.
        assertEquals(1, backend.appointments.orderStatus(orderNo(pay)));

        // paying again: the order still waits for payment, so it is paid for again, not refused as timed out
        LinearLayout buttons = (LinearLayout) ((LinearLayout) askedToPayAgain().findViewById(R.id.gb)).getChildAt(1);
        // The button is reached by position, the last child of the second child of R.id.gb, so a
        // change in the dialog's layout breaks this lookup.
        buttons.getChildAt(buttons.getChildCount() - 1).performClick();
        // Counted from seen, the first attempt and this one make 2; the test then waits for
        // exactly one showing dialog, the second ask-again dialog.
        TestAccounts.waitFor(() -> payments(backend, seen) == 2);
        String again = backend.store().log().subList(seen, backend.store().log().size()).toString();
        assertEquals(again, 2, payments(backend, seen));
        assertTrue(again, again.contains("/payment/order/isInvalid -> 00000"));
        // the requests' loading dialogs are gone before the next test starts, the second unpaid answer asking again
        TestAccounts.waitFor(() -> askedToPayAgain() != null && ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count() == 1);
    }

    /** The Alipay payments built since the log's entry seen. */
    private static long payments(BackendServer backend, int seen) {
        // Counts the successful buildPayment lines from index seen to the log's end.
        return backend.store().log().subList(seen, backend.store().log().size()).stream().filter(l -> l.contains("/payment/order/buildPayment -> 00000")).count();
    }

    /** The dialog that asks to pay again (after an unpaid answer), once it shows. */
    private static Dialog askedToPayAgain() {
        // The first IconTextDialog still showing; dismissed dialogs stay in getShownDialogs, hence
        // isShowing.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof IconTextDialog && dialog.isShowing()) {
                return dialog;
            }
        }
        return null;
    }

    /**
     * Paying with no channel chosen only prompts, the order staying unpaid; an order cancelled
     * meanwhile (from the order list, another phone) is no longer paid for.
     */
    @Test
    public void payingNeedsAChannelAndAnOpenOrder() throws Exception {
        BackendServer backend = AppHost.backend();
        Activity pay = openPayScreen(backend, "13800000212", 212, "64.00");

        // R.id.a3h is pressed before any channel is chosen.
        pay.findViewById(R.id.a3h).performClick();
        TestAccounts.waitFor(() -> "请选择支付方式".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
        assertEquals(1, backend.appointments.orderStatus(orderNo(pay)));

        String[] cancelled = new String[1];
        // The order is cancelled through VaccineOrderApi while the pay screen is open; only
        // onSuccess is overridden, so the wait below relies on it setting the data.
        VaccineOrderApi.cancelOrder(null, orderNo(pay), new TypedApiCallback<String>() {
            @Override
            public void onSuccess(ApiResponse<String> response) {
                cancelled[0] = response.getData();
            }
        });
        TestAccounts.waitFor(() -> cancelled[0] != null);
        pay.findViewById(R.id.b9).performClick();
        pay.findViewById(R.id.a3h).performClick();
        // With a channel chosen, paying the cancelled order is answered with the timed-out toast
        // instead of a payment.
        TestAccounts.waitFor(() -> "您的订单已超时，请重新下单支付".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("您的订单已超时，请重新下单支付", ShadowToast.getTextOfLatestToast());
        TestAccounts.waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    /**
     * The vaccine shop (PaymentRouter.openVaccinePay) offers the hospital's paid vaccines: one is
     * bought from its maker, and the order made for the child goes on to the pay screen, unpaid.
     */
    @Test
    public void shopSellsAPaidVaccineFromItsMaker() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        TestAccounts.signIn(backend, "13800000148", 148);
        JsonObject h = new JsonObject();
        h.addProperty("name", "Harbour Clinic");
        JsonObject setting = new JsonObject();
        setting.addProperty("isPayment", 1);
        h.add("setting", setting);
        long hospitalId = backend.hospitals.addHospital(h);
        // Vaccine 2201 from Maker A at 168.00 is the offer the pay screen is later checked for.
        backend.hospitals.setStock(hospitalId, "22", "水痘疫苗", "2201", "水痘减毒活疫苗", "Maker A", 30);
        backend.hospitals.sell(hospitalId, "2201", "Maker A", "168.00", "0.5ml");

        Application app = RuntimeEnvironment.getApplication();
        // The hospital's code is "H" followed by its id.
        PaymentRouter.openVaccinePay(app, 148L, "Harbour Clinic", "H" + hospitalId, null, null);
        Activity shop = Robolectric.buildActivity(ShopVaccineActivity.class, Shadows.shadowOf(app).getNextStartedActivity()).setup().get();
        // the vaccines on sale follow the child's plan in the list
        RecyclerView list = shop.findViewById(R.id.a8r);
        TestAccounts.waitFor(() -> {
            // Each poll scrolls to the last row so the RecyclerView binds the rows lower down;
            // withText only finds rows that exist as views.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return AppHost.withText(list, "水痘减毒活疫苗") != null;
        });
        ((View) AppHost.withText(list, "水痘减毒活疫苗").getParent()).findViewById(R.id.gg).performClick();
        // the sheet slides in (and out) on the looper's clock, which waitFor alone does not move
        TestAccounts.waitFor(() -> {
            // 25 ms of looper clock per poll lets the sheet's animation advance; makers() stays
            // null until the sheet's dialog shows.
            ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS);
            return makers() != null && makers().isShown() && makers().getChildCount() > 0;
        });
        // The first maker row's R.id.a7l is chosen, then R.id.aef is found from the sheet's root
        // view.
        makers().getChildAt(0).findViewById(R.id.a7l).performClick();
        makers().getRootView().findViewById(R.id.aef).performClick();
        // peek waits without removing the intent, so getNextStartedActivity below still returns
        // it.
        TestAccounts.waitFor(() -> Shadows.shadowOf(shop).peekNextStartedActivity() != null);

        Intent payIntent = Shadows.shadowOf(shop).getNextStartedActivity();
        assertNotNull("the order goes on to the pay screen", payIntent);
        assertEquals(PayVaccineActivity.class.getName(), payIntent.getComponent().getClassName());
        Activity pay = Robolectric.buildActivity(PayVaccineActivity.class, payIntent).setup().get();
        TestAccounts.waitFor(() -> AppHost.describe(pay).contains("Maker A"));
        String shown = AppHost.describe(pay);
        assertTrue(shown, shown.contains("168.00") && shown.contains("Maker A"));
        assertEquals("the order waits for payment", 1, backend.appointments.orderStatus(orderNo(pay)));
        TestAccounts.waitFor(() -> {
            ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS);
            return ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing);
        });
        // Once the order is made, no showing dialog holds R.id.z4.
        assertNull("the order closes the maker sheet", makers());
    }

    /** For a child whose plan is kept by hand (srcType 1) the shop lists the paid vaccines related to this visit's plan vaccines as this visit's. */
    @Test
    @Config(qualifiers = "h1600dp")
    public void shopListsThePaidVaccinesRelatedToThisVisit() throws Exception {
        // The h1600dp qualifier gives a 1600dp-tall screen, so more of the shop's list is laid out
        // at once; the related vaccine hangs off the first vaccine of the child's next plan.
        ChildAccount account = new ChildAccount("小禾", "2026-01-10", 1);
        String planned = AccountManager.getInstance().getUser().getChild(account.childId).getNextPlan().getPlanVaccineList().get(0).getVccId();
        JsonObject related = new JsonObject();
        // Vaccine 5301, feeType 2, linked to the planned vaccine and stocked and sold at the
        // hospital.
        related.addProperty("vccId", "5301");
        related.addProperty("vccName", "五联疫苗");
        related.addProperty("feeType", 2);
        account.backend.vaccines.addRelatedVaccine(planned, related);
        JsonObject h = new JsonObject();
        h.addProperty("name", "Harbour Clinic");
        JsonObject setting = new JsonObject();
        setting.addProperty("isPayment", 1);
        h.add("setting", setting);
        long hospitalId = account.backend.hospitals.addHospital(h);
        account.backend.hospitals.setStock(hospitalId, "53", "五联疫苗", "5301", "五联疫苗", "Maker A", 30);
        account.backend.hospitals.sell(hospitalId, "5301", "Maker A", "598.00", "0.5ml");

        PaymentRouter.openVaccinePay(RuntimeEnvironment.getApplication(), account.childId, "Harbour Clinic", "H" + hospitalId, null, null);
        Activity shop = ChildAccount.started(ShopVaccineActivity.class);
        // The wait ends on either message, so the assertion below can tell which one the shop
        // chose.
        ChildAccount.waitFor(() -> AppHost.describe(shop).contains("暂未获取到可购买的疫苗~") || AppHost.describe(shop).contains("本次没有可接种的二类疫苗~"));
        String shown = AppHost.describe(shop);
        assertTrue(shown, shown.contains("五联疫苗") && shown.contains("暂未获取到可购买的疫苗~") && !shown.contains("本次没有可接种的二类疫苗~"));
    }

    /** The shop's list of the vaccine's makers, once its purchase sheet shows. */
    private static RecyclerView makers() {
        // The maker list from whichever showing dialog holds R.id.z4, or null while no such dialog
        // shows.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.z4) != null) {
                return dialog.findViewById(R.id.z4);
            }
        }
        return null;
    }

    /** Orders a vaccine as the shop does, opens its detail through PaymentRouter, and follows it to the pay screen. */
    private static Activity openPayScreen(BackendServer backend, String phone, long childId, String price) throws Exception {
        AppHost.registerRoutes();
        TestAccounts.signIn(backend, phone, childId);
        String orderNo = PaymentOrderListActivityTest.order(childId, price);
        Application app = RuntimeEnvironment.getApplication();
        PaymentRouter.openVaccinePayDetail(app, orderNo);
        Intent detailIntent = Shadows.shadowOf(app).getNextStartedActivity();
        Activity detail = Robolectric.buildActivity(VaccineOrderDetailActivity.class, detailIntent).setup().get();
        // An unpaid order's detail starts the pay screen itself; peek waits for that without
        // consuming the intent.
        TestAccounts.waitFor(() -> Shadows.shadowOf(detail).peekNextStartedActivity() != null);
        Intent payIntent = Shadows.shadowOf(detail).getNextStartedActivity();
        assertNotNull("an unpaid order goes on to the pay screen", payIntent);
        Activity pay = Robolectric.buildActivity(PayVaccineActivity.class, payIntent).setup().get();
        // R.id.b9 turns visible once the backend's channels have loaded.
        TestAccounts.waitFor(() -> pay.findViewById(R.id.b9).getVisibility() == View.VISIBLE);
        assertEquals("the backend's channels are offered", View.VISIBLE, pay.findViewById(R.id.b9).getVisibility());
        return pay;
    }

    private static String orderNo(Activity pay) {
        // The order number the pay screen was started with, read from its order_no extra.
        return pay.getIntent().getStringExtra("order_no");
    }
}
