/*
 * Robolectric tests of the vaccine order list, run against the in-process BackendServer. Each test
 * signs an account in, creates orders through VaccineOrderApi with order(), marks one paid on the
 * backend, and then drives the real activities by taking each started intent from Robolectric's
 * record and building it by hand. The first test reaches the list through PaymentRouter and
 * follows a paid card into its detail; the second reaches it from MainActivity through openOrders
 * and deletes an unpaid order. card() finds a list row by its amount text, and
 * VaccineOrderDetailActivityTest reuses both order() and card().
 */
package com.evrodor.module.payment.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.common.widget.dialog.IconTextDialog;
import com.evrodor.harness.AppHost;
import com.evrodor.harness.TestAccounts;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.model.grow.order.VaccineOrderApi;
import com.evrodor.module.base.route.MainRouter;
import com.evrodor.module.base.route.PaymentRouter;
import com.evrodor.module.main.ui.MainActivity;
import com.evrodor.yeemiao.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/** The order list, reached through PaymentRouter, shows the account's vaccine orders; a paid one opens its detail, an unpaid one can be deleted. (A tall screen holds both order cards.) */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class PaymentOrderListActivityTest {

    /**
     * Both orders exist before one is marked paid on the backend, so the list must show one card
     * in each state.
     */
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
        // Robolectric records started activities but does not launch them, so the intent is popped
        // from the record and built with setup(), which runs create, start and resume.
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        Activity list = Robolectric.buildActivity(PaymentOrderListActivity.class, intent).setup().get();
        // Both cards must be present before the status checks, because card() returns null for a
        // row not yet laid out.
        TestAccounts.waitFor(() -> card(list, "120.50") != null && card(list, "98.00") != null);

        assertEquals("待支付", ((TextView) card(list, "98.00").findViewById(R.id.a2q)).getText().toString());
        assertEquals("已支付", ((TextView) card(list, "120.50").findViewById(R.id.a2q)).getText().toString());
        card(list, "120.50").performClick();
        Intent detailIntent = Shadows.shadowOf(list).getNextStartedActivity();
        assertNotNull("the order's detail is opened", detailIntent);
        Activity detail = Robolectric.buildActivity(VaccineOrderDetailActivity.class, detailIntent).setup().get();
        // The detail loads asynchronously, so the wait ends only when its described text carries
        // the paid order's number; the assert then repeats the check with the screen's text as its
        // message.
        TestAccounts.waitFor(() -> AppHost.describe(detail).contains(paid));
        assertTrue(AppHost.describe(detail), AppHost.describe(detail).contains(paid));
    }

    /** The main screen's replies come back while this test's looper is still there. */
    @After
    public void letTheMainScreensWorkFinish() throws Exception {
        AppHost.settleEarlierWork();
    }

    /** From the main screen's Mine tab: an unpaid order's 删除, confirmed, takes its card away, and the list opened again lists only the paid one. */
    @Test
    public void unpaidOrderIsDeleted() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        TestAccounts.signIn(backend, "13800000136", 36);
        String unpaid = order(36, "98.00");
        String paid = order(36, "120.50");
        backend.appointments.paid(paid);
        Application app = RuntimeEnvironment.getApplication();
        // MainRouter.openMainClearStack needs an Activity to start from, so a bare Activity is
        // built only to host that call, and the MainActivity intent it starts is then taken from
        // the record.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MainRouter.openMainClearStack(host, false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, Shadows.shadowOf(app).getNextStartedActivity()).setup().get();
        // The z2 click comes before openOrders, whose wait needs the a2k entry inside xn to be
        // found and shown.
        main.findViewById(R.id.z2).performClick();

        Activity list = openOrders(app, main);
        TestAccounts.waitFor(() -> card(list, "98.00") != null);
        // The l9 click inside the unpaid card must raise an IconTextDialog; the wait checks both
        // its type and isShowing, since ShadowDialog keeps the latest dialog even after it closes.
        card(list, "98.00").findViewById(R.id.l9).performClick();
        TestAccounts.waitFor(() -> ShadowDialog.getLatestDialog() instanceof IconTextDialog && ShadowDialog.getLatestDialog().isShowing());
        View ask = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(AppHost.withText(ask, "确定要删除该订单吗？"));
        AppHost.withText(ask, "确定").performClick();
        // The wait needs both the card gone and every shown dialog closed, so the toast check
        // below sees the final state.
        TestAccounts.waitFor(() -> card(list, "98.00") == null && ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        assertNull(AppHost.describe(list), card(list, "98.00"));
        assertEquals(app.getString(R.string.eu), ShadowToast.getTextOfLatestToast());

        // The list is closed and opened again from the main screen, so the second look comes from
        // a fresh load: the unpaid order must be gone from the backend, not just from the first
        // list's adapter.
        list.finish();
        Activity again = openOrders(app, main);
        TestAccounts.waitFor(() -> card(again, "120.50") != null);
        assertNotNull(AppHost.describe(again), card(again, "120.50"));
        assertNull("order " + unpaid + " is listed again", card(again, "98.00"));
    }

    /** Taps the Mine tab's orders entry and opens the order list it starts. */
    private static Activity openOrders(Application app, MainActivity main) throws Exception {
        View tab = main.findViewById(R.id.xn);
        // A one-element array lets the lambda hand out the found entry, since a lambda can only
        // capture effectively final locals.
        View[] entry = new View[1];
        TestAccounts.waitFor(() -> {
            // Each round measures and lays out the tab by hand at 1080 by 20000 pixels, so views
            // that are only created during a layout pass can appear; the tall height keeps entries
            // far down the tab inside the laid-out area.
            tab.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
            tab.layout(0, 0, 1080, 20000);
            return (entry[0] = main.findViewById(R.id.a2k)) != null && entry[0].isShown();
        });
        entry[0].performClick();
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(PaymentOrderListActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PaymentOrderListActivity.class, intent).setup().get();
    }

    /** Orders a vaccine at a hospital through the app's API, as the vaccine shop does; returns the order's number. */
    static String order(long childId, String price) throws Exception {
        String[] orderNo = new String[1];
        // Hospital H1, vaccine 0301, M1 and 0.5ml are fixed; only the child and the price vary,
        // and the price is what card() later matches on.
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
        // A success whose data is null never fills orderNo, so only a real order number ends this
        // wait.
        TestAccounts.waitFor(() -> orderNo[0] != null);
        return orderNo[0];
    }

    /** The order card (a row of the order list) showing the amount, or null. */
    static View card(Activity list, String amount) {
        // The search starts from the window's decor view, so rows in any RecyclerView on the
        // screen are found.
        return card(list.getWindow().getDecorView(), amount);
    }

    private static View card(View view, String amount) {
        // Only a RecyclerView that has an id is examined, and only the rows it currently has as
        // children, so rows outside the laid-out area are not seen; this is why the tests ask for
        // a tall screen.
        if (view instanceof RecyclerView && view.getId() != View.NO_ID) {
            RecyclerView orders = (RecyclerView) view;
            for (int i = 0; i < orders.getChildCount(); i++) {
                TextView amountView = orders.getChildAt(i).findViewById(R.id.a2o);
                // contentEquals compares the amount with the a2o text as any CharSequence, so
                // styled text matches too; for example "98.00" matches a row showing 98.00 but not
                // one showing 198.00.
                if (amountView != null && amount.contentEquals(amountView.getText())) {
                    return orders.getChildAt(i);
                }
            }
        }
        // The search goes depth-first over every child, including a RecyclerView's own rows when
        // none matched, so nested lists are covered; the first match in tree order wins, and null
        // means no row shows the amount.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = card(((ViewGroup) view).getChildAt(i), amount);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
