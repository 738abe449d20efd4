/*
 * Starts the harness backend, then builds PayLessonSuccessActivity through its full Robolectric
 * lifecycle from an intent whose "order" extra is a lesson RecordOrder with only a number and an
 * amount. It checks that the text the harness reads from the screen includes the order number,
 * even though the order has no items.
 */
package com.evrodor.module.payment.ui;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.evrodor.harness.AppHost;
import com.evrodor.module.base.model.vo.BaseOrder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The success screen after a lesson is paid shows the paid order. */
@RunWith(RobolectricTestRunner.class)
public class PayLessonSuccessActivityTest {

    @Test
    public void paidOrderWithoutItemsStillShowsItsNumber() throws Exception {
        // The returned server is not needed here. The call only has to happen before the activity
        // is built.
        AppHost.backend();
        BaseOrder.RecordOrder order = new BaseOrder.RecordOrder();
        order.orderNo = "L45";
        order.totalAmount = "19.90";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayLessonSuccessActivity.class).putExtra("order", order);

        Activity success = Robolectric.buildActivity(PayLessonSuccessActivity.class, intent).setup().get();

        // The described text is also the failure message, so a failing run shows everything the
        // screen held.
        assertTrue(AppHost.describe(success), AppHost.describe(success).contains("L45"));
    }
}
