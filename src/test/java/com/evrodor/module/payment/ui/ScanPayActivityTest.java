/*
 * Robolectric tests of scan to pay. openScanner resolves the scanner's app link through
 * WebNavigator and builds ScanPayActivity, and each test skips the camera by handing handleDecode
 * a zxing Result whose text is an order number created with clinicOrder on the backend. A usable
 * order must start PayVaccineActivity and finish the scanner. A mismatched or already paid order
 * must start nothing: the preview stops and restarts once the main looper's clock moves on by a
 * second. mismatchDialog() picks out the ConfirmDialog still on screen.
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

import com.evrodor.common.widget.dialog.ConfirmDialog;
import com.evrodor.harness.AppHost;
import com.evrodor.harness.TestAccounts;
import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.module.base.camera.WebNavigator;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import server.BackendServer;

/**
 * Scan to pay: the scanner is reached by its route (/payment/activity/scan) through an app link;
 * the QR code of an order made at the clinic goes on to the pay screen, where the order waits for
 * payment.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanPayActivityTest {

    @Test
    public void scannedClinicOrderOpensItsPayment() throws Exception {
        BackendServer backend = AppHost.backend();
        TestAccounts.signIn(backend, "13800000535", 535);
        String orderNo = backend.appointments.clinicOrder(535, "H1", "0301", "158.00");

        ScanPayActivity scanner = openScanner();
        // The Result carries only the text and the QR_CODE format; raw bytes, result points and
        // the bitmap are null.
        scanner.handleDecode(new Result(orderNo, null, null, BarcodeFormat.QR_CODE), null);
        // peekNextStartedActivity only looks, so the intent is still there for
        // getNextStartedActivity to pop below.
        TestAccounts.waitFor(() -> Shadows.shadowOf(scanner).peekNextStartedActivity() != null);

        Intent payIntent = Shadows.shadowOf(scanner).getNextStartedActivity();
        assertNotNull("the scanned order goes on to payment", payIntent);
        assertEquals(PayVaccineActivity.class.getName(), payIntent.getComponent().getClassName());
        assertTrue("the scanner closes", scanner.isFinishing());
        Activity pay = Robolectric.buildActivity(PayVaccineActivity.class, payIntent).setup().get();
        TestAccounts.waitFor(() -> AppHost.describe(pay).contains("158.00"));
        assertTrue(AppHost.describe(pay), AppHost.describe(pay).contains("158.00"));
        // The backend status must still read 1 once the pay screen is open, the same value the
        // other test checks for the order nobody paid.
        assertEquals("the order waits for payment", 1, backend.appointments.orderStatus(orderNo));
        TestAccounts.waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    /**
     * A clinic order for another child gets the order-mismatch dialog, and one already paid opens
     * no payment; either way the scanner stays and scans again after a second.
     */
    @Test
    public void mismatchedOrPaidOrdersOpenNoPayment() throws Exception {
        BackendServer backend = AppHost.backend();
        TestAccounts.signIn(backend, "13800000536", 536);
        // Child 99536 is not the signed-in account's child 536, which is what makes this order a
        // mismatch.
        String othersOrder = backend.appointments.clinicOrder(99536, "H1", "0301", "60.00");
        String paidOrder = backend.appointments.clinicOrder(536, "H1", "0301", "61.00");
        backend.appointments.paid(paidOrder);
        ScanPayActivity scanner = openScanner();

        scanner.handleDecode(new Result(othersOrder, null, null, BarcodeFormat.QR_CODE), null);
        TestAccounts.waitFor(() -> mismatchDialog() != null);
        assertNotNull("the order-mismatch dialog shows", mismatchDialog());
        // Dismissing the dialog does not restart the preview at once; moving the main looper's
        // clock by one second runs the delayed restart.
        mismatchDialog().dismiss();
        assertFalse(scanner.isPreviewRunning());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue("scanning goes on", scanner.isPreviewRunning());

        scanner.handleDecode(new Result(paidOrder, null, null, BarcodeFormat.QR_CODE), null);
        // For the paid order no dialog type is checked: the wait needs only the preview to stop,
        // then every dialog closed, then one second of looper time to bring scanning back.
        TestAccounts.waitFor(() -> !scanner.isPreviewRunning());
        TestAccounts.waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue("scanning goes on", scanner.isPreviewRunning());
        // openScanner already popped the scanner's own intent, so any intent left here would have
        // come from one of the two decodes.
        assertNull("no payment opens", Shadows.shadowOf(scanner).getNextStartedActivity());
        assertFalse(scanner.isFinishing());
        assertEquals("the other child's order stays with the clinic", 1, backend.appointments.orderStatus(othersOrder));
    }

    /** The scanner's app link, opened the way the app opens links (WebNavigator). */
    private static ScanPayActivity openScanner() throws Exception {
        // Routes are registered first so that the app link can resolve to the scanner.
        AppHost.registerRoutes();
        Application app = RuntimeEnvironment.getApplication();
        // The cast to UrlBuilder picks the overload that takes one, while passing null.
        WebNavigator.open(app, "yeemiao://app/payment/activity/scan", (UrlBuilder) null, true);
        Intent scanIntent = Shadows.shadowOf(app).getNextStartedActivity();
        assertNotNull("the link opens the scanner", scanIntent);
        assertEquals(ScanPayActivity.class.getName(), scanIntent.getComponent().getClassName());
        return Robolectric.buildActivity(ScanPayActivity.class, scanIntent).setup().get();
    }

    private static Dialog mismatchDialog() {
        // getShownDialogs also keeps dialogs that were dismissed, so only a ConfirmDialog that
        // isShowing counts.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ConfirmDialog && dialog.isShowing()) {
                return dialog;
            }
        }
        return null;
    }
}
