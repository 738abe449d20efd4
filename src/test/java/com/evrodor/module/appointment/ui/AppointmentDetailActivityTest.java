/*
 * Books appointments through the app's API against the local backend and opens
 * AppointmentDetailActivity from the intent that AppointmentRouter starts. The tests check
 * cancelling, with and without an unpaid order, the lottery entry and large code dialog, and a
 * booking's place in its slot. Helpers wait for the asynchronous screen: reasonRequest drains the
 * screen's started-for-result intents to find the reason picker, chooseSecondReason drives the
 * picker and hands its result back, and unpaidCancelDialog waits for a newer IconTextDialog. The
 * backend's log text shows whether a cancel reached the server.
 */
package com.evrodor.module.appointment.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.common.widget.dialog.IconTextDialog;
import com.evrodor.harness.AppHost;
import com.evrodor.harness.TestAccounts;
import com.evrodor.module.appointment.widget.AppointmentQrcodeDialog;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.ResultMakeAppointment;
import com.evrodor.module.base.model.appointment.AppointmentApi;
import com.evrodor.module.base.model.vo.Appointment;
import com.evrodor.module.base.route.AppointmentRouter;
import com.evrodor.module.payment.ui.VaccineOrderDetailActivityTest;
import com.evrodor.yeemiao.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import server.BackendServer;

/** An appointment's page, reached through AppointmentRouter: cancelling asks for a reason and cancels the appointment with it. */
@RunWith(RobolectricTestRunner.class)
public class AppointmentDetailActivityTest {

    @Test
    public void cancellingWithAReasonCancelsTheAppointment() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        // Child 34 belongs to the signed-in account and is also the child that is booked and
        // passed to the router.
        TestAccounts.signIn(backend, "13800000134", 34);
        ResultMakeAppointment booked = book(34, 7L);

        Application app = RuntimeEnvironment.getApplication();
        AppointmentRouter.openAppointmentDetail(app, booked.appointmentId, 34L);
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        Activity detail = Robolectric.buildActivity(AppointmentDetailActivity.class, intent).setup().get();
        // The test waits until gn can be found before clicking it, because the screen fills in
        // after its load.
        TestAccounts.waitFor(() -> detail.findViewById(R.id.gn) != null);
        detail.findViewById(R.id.gn).performClick();
        Activity reasons = chooseSecondReason(detail);
        // The test expects the picker's second row to be logged as reason 2.
        TestAccounts.waitFor(() -> String.join("\n", backend.store().log()).contains("appointment " + booked.appointmentId + " cancelled, reason 2"));

        String log = String.join("\n", backend.store().log());
        assertTrue(log, log.contains("appointment " + booked.appointmentId + " cancelled, reason 2"));
        // The reason screen must have finished with RESULT_OK; chooseSecondReason has already
        // handed that result to the detail screen.
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(reasons).getResultCode());
    }

    /**
     * A booking with an unpaid vaccine order: 再想一想 leaves both; 确定 and a reason cancel the
     * order, then the booking with that reason.
     */
    @Test
    public void cancellingABookingWithAnUnpaidOrderCancelsTheOrderToo() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        TestAccounts.signIn(backend, "13800000521", 521);
        JsonObject hospital = new JsonObject();
        hospital.addProperty("name", "Birch Clinic");
        // addHospital returns the id the backend assigns, and the booking and the order both use
        // it.
        long hospitalId = backend.hospitals.addHospital(hospital);
        ResultMakeAppointment booked = book(521, hospitalId);
        // The returned order number is what the log must later show as cancelled.
        String orderNo = VaccineOrderDetailActivityTest.appointmentOrder(521, "98.00", booked.appointmentCode);

        Application app = RuntimeEnvironment.getApplication();
        AppointmentRouter.openAppointmentDetail(app, booked.appointmentId, 521L);
        Activity detail = Robolectric.buildActivity(AppointmentDetailActivity.class, Shadows.shadowOf(app).getNextStartedActivity()).setup().get();
        TestAccounts.waitFor(() -> detail.findViewById(R.id.gn) != null);
        detail.findViewById(R.id.gn).performClick();
        // Passing null makes unpaidCancelDialog accept the first such dialog that shows.
        View ask = unpaidCancelDialog(null);
        assertNotNull("the unpaid order is told", AppHost.withText(ask, "该预约包含未支付订单\n取消预约同时这个订单将被删除哦!"));
        AppHost.withText(ask, "再想一想").performClick();
        // Waits until no shown dialog is still showing, so the dismissal has taken effect before
        // the check for a reason request.
        TestAccounts.waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        // Null means the detail screen never asked for a reason after the dialog was dismissed.
        assertNull("no reason is asked for", reasonRequest(detail));

        detail.findViewById(R.id.gn).performClick();
        // Passing the first dialog's window makes unpaidCancelDialog wait for a new dialog instead
        // of matching the dismissed one, which may still be the latest.
        AppHost.withText(unpaidCancelDialog(ask), "确定").performClick();
        chooseSecondReason(detail);
        // The test waits for the toast carrying string dm before it reads the log, so both cancels
        // have been logged by then.
        TestAccounts.waitFor(() -> app.getString(R.string.dm).equals(ShadowToast.getTextOfLatestToast()));

        String log = String.join("\n", backend.store().log());
        assertTrue(log, log.contains("order " + orderNo + " cancelled"));
        assertTrue(log, log.contains("appointment " + booked.appointmentId + " cancelled, reason 2"));
        // Settles this screen's calls before the test ends, so their replies do not reach the next
        // test's setup.
        AppHost.settleEarlierWork();
    }

    /** Waits for the screen's request for the cancel reason, chooses the second reason and hands the result back; returns the reason screen. */
    private static Activity chooseSecondReason(Activity detail) throws Exception {
        // A one-element array lets the waitFor lambda keep the request it finds; the lambda
        // assigns and tests in one expression.
        ShadowActivity.IntentForResult[] asked = new ShadowActivity.IntentForResult[1];
        TestAccounts.waitFor(() -> (asked[0] = reasonRequest(detail)) != null);
        assertNotNull("the reason is asked for", asked[0]);
        // Built from the exact intent the detail screen started, so its extras match what that
        // screen sent.
        Activity reasons = Robolectric.buildActivity(AppointmentDetailChooseReasonActivity.class, asked[0].intent).setup().get();
        RecyclerView list = reasons.findViewById(R.id.a8r);
        // getChildAt(1) is the second laid-out row, so the list must have laid out at least two
        // rows. The click selects that row and akj confirms the choice.
        list.getChildAt(1).performClick();
        reasons.findViewById(R.id.akj).performClick();
        assertTrue(reasons.isFinishing());
        // The reason screen's result code and intent are delivered to the detail screen, as
        // onActivityResult would receive them on a device.
        Shadows.shadowOf(detail).receiveResult(asked[0].intent, Shadows.shadowOf(reasons).getResultCode(), Shadows.shadowOf(reasons).getResultIntent());
        return reasons;
    }

    /** Waits for the unpaid-order dialog shown after the one given (null: the first) and returns its window. */
    private static View unpaidCancelDialog(View before) throws Exception {
        // Matches an IconTextDialog that is showing and whose decor view differs from before; with
        // before null, any such dialog matches.
        TestAccounts.waitFor(() -> ShadowDialog.getLatestDialog() instanceof IconTextDialog && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().getWindow().getDecorView() != before);
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /**
     * A coming appointment's page (a tall screen holds all its rows) shows the lottery its hospital
     * runs, and its small code opens the code large, titled with the number to take a ticket with.
     */
    @Test
    @Config(qualifiers = "h1600dp")
    public void comingAppointmentShowsTheLotteryAndTheCodeWithTheTakeNumber() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        TestAccounts.signIn(backend, "13800000146", 146);
        // The activityUrl added here is the value that the screen is expected to put on ca as its
        // tag.
        JsonObject hospital = MakeAppointmentActivityTest.bookingHospital("Elm Clinic", 2);
        hospital.addProperty("regionId", 420100);
        hospital.addProperty("activityUrl", "https://lottery.example/elm");
        long hospitalId = backend.hospitals.addHospital(hospital);
        // Booked for tomorrow so that the appointment is a coming one. The day is formatted with
        // Locale.ROOT, so its digits do not depend on the default locale.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // hh 20 is the half hour starting at 20 × 30 min = 10:00.
        ResultMakeAppointment booked = book(146, hospitalId, new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(tomorrow.getTime()), 20);

        Application app = RuntimeEnvironment.getApplication();
        AppointmentRouter.openAppointmentDetail(app, booked.appointmentId, 146L);
        Activity detail = Robolectric.buildActivity(AppointmentDetailActivity.class, Shadows.shadowOf(app).getNextStartedActivity()).setup().get();
        // the lottery entry stands in the layout from the start; the hospital's lottery answer tags it
        TestAccounts.waitFor(() -> detail.findViewById(R.id.ca) != null && detail.findViewById(R.id.ca).getTag() != null
                && detail.findViewById(R.id.cp) != null && detail.findViewById(R.id.cp).isShown());
        assertEquals("https://lottery.example/elm", detail.findViewById(R.id.ca).getTag());
        assertTrue(detail.findViewById(R.id.ca).isShown());
        detail.findViewById(R.id.cp).performClick();
        // The wait needs the dialog to be showing and its image view a74 to have a drawable, since
        // readCode reads that drawable.
        TestAccounts.waitFor(() -> codeDialog() != null && ((ImageView) codeDialog().findViewById(R.id.a74)).getDrawable() != null);

        Dialog dialog = codeDialog();
        assertNotNull("the code is shown large", dialog);
        assertFalse("no loading overlay over it", dialog.findViewById(R.id.a77).isShown());
        // readCode decodes the image at its laid-out size, and the result must equal the booking's
        // qrstr.
        assertEquals(booked.qrstr, AppHost.readCode(dialog.findViewById(R.id.a74)));
        assertTrue(booked.takeNum, booked.takeNum != null && !booked.takeNum.isEmpty());
        // The title must be the take number passed through Appointment.formatCode, not the raw
        // value.
        assertEquals(Appointment.formatCode(booked.takeNum), ((TextView) dialog.findViewById(R.id.a78)).getText().toString());
        dialog.findViewById(R.id.ir).performClick();
    }

    /** At a clinic that shows booking numbers, a booking's page shows its place among the bookings of its slot. */
    @Test
    public void bookingShowsItsPlaceInItsSlot() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        // One account has two children, each booked at the same hospital in the default slot, so
        // the second booking is number 2 in that slot.
        TestAccounts.signIn(backend, "13800000481", 481, 482);
        JsonObject hospital = new JsonObject();
        hospital.addProperty("name", "Aspen Clinic");
        JsonObject setting = new JsonObject();
        // The test relies on isShowNum being true in the hospital's setting for the place to be
        // shown.
        setting.addProperty("isShowNum", true);
        hospital.add("setting", setting);
        long hospitalId = backend.hospitals.addHospital(hospital);
        book(481, hospitalId);
        ResultMakeAppointment booked = book(482, hospitalId);

        Application app = RuntimeEnvironment.getApplication();
        AppointmentRouter.openAppointmentDetail(app, booked.appointmentId, 482L);
        Activity detail = Robolectric.buildActivity(AppointmentDetailActivity.class, Shadows.shadowOf(app).getNextStartedActivity()).setup().get();
        // Waits for aiq to hold a non-empty text, because the place is filled in only after the
        // screen loads.
        TestAccounts.waitFor(() -> detail.findViewById(R.id.aiq) != null && ((TextView) detail.findViewById(R.id.aiq)).length() > 0);
        assertEquals("该时段内第2个预约号，请在该时段前到达门诊", ((TextView) detail.findViewById(R.id.aiq)).getText().toString());
    }

    /** The dialog that shows the appointment's code large, while it shows. */
    private static Dialog codeDialog() {
        // Scans every shown dialog instead of only the latest, so another dialog on top does not
        // hide the code dialog.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AppointmentQrcodeDialog && dialog.isShowing()) {
                return dialog;
            }
        }
        return null;
    }

    /** The screen's request for the cancel reason, once made (other screens it started are passed over). */
    private static ShadowActivity.IntentForResult reasonRequest(Activity detail) {
        ShadowActivity.IntentForResult started;
        // getNextStartedActivityForResult removes each request it returns, so requests passed over
        // are used up, and a later call finds only newer ones.
        while ((started = Shadows.shadowOf(detail).getNextStartedActivityForResult()) != null) {
            if (AppointmentDetailChooseReasonActivity.class.getName().equals(started.intent.getComponent().getClassName())) {
                return started;
            }
        }
        return null;
    }

    static ResultMakeAppointment book(long childId, long hospitalId) throws Exception {
        // The default day and slot, for the tests that do not care when the booking is.
        return book(childId, hospitalId, "2026-12-20", 18);
    }

    /** Books the slot (hh: its half hour's index in the day, 18 = 09:00-09:30) on the day through the app's API, as the booking screen does. */
    static ResultMakeAppointment book(long childId, long hospitalId, String day, int hh) throws Exception {
        // The child id goes into ExtraInfo as text, and the hospital code is H plus the id: H7 for
        // hospital 7.
        Appointment.ExtraInfo extra = new Appointment.ExtraInfo();
        extra.childId = String.valueOf(childId);
        ResultMakeAppointment[] booked = new ResultMakeAppointment[1];
        AppointmentApi.makeAppointment(hospitalId, "H" + hospitalId, day, hh, null, null, null, extra, null, null, new TypedApiCallback<ResultMakeAppointment>() {
            @Override
            public void onSuccess(ApiResponse<ResultMakeAppointment> response) {
                booked[0] = response.getData();
            }

            @Override
            public void onError(ApiException e) {
                // An API error throws from the callback instead of leaving booked[0] unset.
                throw new AssertionError(e.getDetail());
            }
        });
        // Returns once the wait ends even if no reply came, in which case the result is null.
        TestAccounts.waitFor(() -> booked[0] != null);
        return booked[0];
    }
}
