/*
 * Books a visit through the app's appointment API, opens the hospital page through HospitalRouter,
 * follows the rate view into the appraisal screen, and taps the star bars found in its view tree.
 * The first test rates every item but the last and checks that submitting is refused locally: a
 * toast appears and no evaluation request shows up in the backend log. It then rates the last item
 * and expects the confirmation toast and a hidden submit view. The second test marks the booking's
 * ticket as taken first, and checks that rating still opens and submits. Booking always happens
 * before the page opens, so the visit exists when it loads.
 */
package com.evrodor.module.hospital.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrodor.common.widget.StarRatingBar;
import com.evrodor.harness.AppHost;
import com.evrodor.harness.TestAccounts;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.ResultMakeAppointment;
import com.evrodor.module.base.model.appointment.AppointmentApi;
import com.evrodor.module.base.model.vo.Appointment;
import com.evrodor.module.base.model.vo.AppointmentStockVaccine;
import com.evrodor.module.base.route.HospitalRouter;
import com.evrodor.yeemiao.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import server.BackendServer;

/**
 * Appraising a vaccination point: after a visit, the hospital's page (HospitalRouter) offers the
 * appraisal of the visit's vaccines; every item needs stars before it is sent, and the backend keeps the score.
 */
@RunWith(RobolectricTestRunner.class)
public class AppraisePovActivityTest {

    @Test
    public void ratedVisitIsStoredAndUnratedItemsArePrompted() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        TestAccounts.signIn(backend, "13800000221", 221);
        JsonObject hospital = new JsonObject();
        hospital.addProperty("name", "Hillside Clinic");
        hospital.addProperty("lat", "31.2");
        hospital.addProperty("lng", "121.4");
        long hospitalId = backend.hospitals.addHospital(hospital);
        // The same id goes to signIn, to the booking and to openHospitalDetail, which ties the
        // account, the visit and the page together.
        visitToday(hospitalId, 221);

        Application app = RuntimeEnvironment.getApplication();
        HospitalRouter.openHospitalDetail(app, 221, hospitalId, false);
        Activity detail = Robolectric.buildActivity(HospitalDetailActivity.class, Shadows.shadowOf(app).getNextStartedActivity()).setup().get();
        // The test treats the rate view as ready only once it exists and carries a tag; clicking
        // earlier could start nothing.
        TestAccounts.waitFor(() -> detail.findViewById(R.id.rv) != null && detail.findViewById(R.id.rv).getTag() != null);
        detail.findViewById(R.id.rv).performClick();
        Intent intent = Shadows.shadowOf(detail).getNextStartedActivity();
        assertNotNull("the appraisal opens from the hospital's page", intent);
        Activity appraise = Robolectric.buildActivity(AppraisePovActivity.class, intent).setup().get();
        // This name is the vaccine passed to makeAppointment in visitToday, so it shows the
        // appraisal was built from that booking.
        assertEquals("the visit's vaccine is named", "EV71灭活疫苗", ((TextView) appraise.findViewById(R.id.anr)).getText().toString());
        List<StarRatingBar> stars = new ArrayList<>();
        collect(appraise.findViewById(R.id.a9t), stars);
        // At least two bars are needed so that leaving the last one unrated still leaves another
        // item rated.
        assertTrue("one row of stars per item", stars.size() > 1);
        // Records the current log length so the later check looks only at requests made after this
        // point.
        int seen = backend.store().log().size();

        // every item but the last rated: the last one is asked for, nothing is sent
        for (int i = 0; i < stars.size() - 1; i++) {
            tapFirstStar(stars.get(i));
        }
        appraise.findViewById(R.id.gd).performClick();
        // The toast must begin with the unrated-item prompt, and the log slice since seen must
        // contain no text with "evaluat", proving nothing was sent.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("您还没有对"));
        assertFalse(backend.store().log().subList(seen, backend.store().log().size()).toString().contains("evaluat"));

        tapFirstStar(stars.get(stars.size() - 1));
        appraise.findViewById(R.id.gd).performClick();
        TestAccounts.waitFor(() -> "感谢您的评价".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("感谢您的评价", ShadowToast.getTextOfLatestToast());
        // A successful submit leaves the submit view GONE.
        assertEquals(View.GONE, appraise.findViewById(R.id.gd).getVisibility());
    }

    @Test
    public void visitWhoseTicketWasTakenCanBeRated() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        TestAccounts.signIn(backend, "13800000222", 222);
        JsonObject hospital = new JsonObject();
        hospital.addProperty("name", "Ticket Clinic");
        hospital.addProperty("lat", "31.2");
        hospital.addProperty("lng", "121.4");
        long hospitalId = backend.hospitals.addHospital(hospital);
        // Marks the new appointment's code as ticket taken before the page loads, so the page sees
        // the visit in that state.
        backend.appointments.ticketTaken(visitToday(hospitalId, 222).appointmentCode);

        Application app = RuntimeEnvironment.getApplication();
        HospitalRouter.openHospitalDetail(app, 222, hospitalId, false);
        Activity detail = Robolectric.buildActivity(HospitalDetailActivity.class, Shadows.shadowOf(app).getNextStartedActivity()).setup().get();
        // The wait also ends when the rate view exists but is not visible, so a hidden button
        // fails the assertion below instead of running the wait out.
        TestAccounts.waitFor(() -> detail.findViewById(R.id.rv) != null
                && (detail.findViewById(R.id.rv).getTag() != null || detail.findViewById(R.id.rv).getVisibility() != View.VISIBLE));
        View rate = detail.findViewById(R.id.rv);
        assertEquals("the rate button is shown for the visit", View.VISIBLE, rate.getVisibility());
        assertNotNull("it opens the appraisal", rate.getTag());
        rate.performClick();
        Activity appraise = Robolectric.buildActivity(AppraisePovActivity.class, Shadows.shadowOf(detail).getNextStartedActivity()).setup().get();
        List<StarRatingBar> stars = new ArrayList<>();
        collect(appraise.findViewById(R.id.a9t), stars);
        for (StarRatingBar bar : stars) {
            tapFirstStar(bar);
        }
        appraise.findViewById(R.id.gd).performClick();
        TestAccounts.waitFor(() -> "感谢您的评价".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("感谢您的评价", ShadowToast.getTextOfLatestToast());
    }

    /** Books today's appointment at the hospital through the app's API, with a vaccine as the booking screen sends it: the visit the appraisal is about. */
    private static ResultMakeAppointment visitToday(long hospitalId, long childId) throws Exception {
        Appointment.ExtraInfo extra = new Appointment.ExtraInfo();
        extra.childId = String.valueOf(childId);
        // Today, formatted yyyy-MM-dd in Locale.ROOT, so the appointment falls on the day the test
        // runs.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date());
        ResultMakeAppointment[] booked = new ResultMakeAppointment[1];
        // The hospital code is "H" plus the id, for example "H7" for id 7; the single stock
        // vaccine carries code 5101 and the name the appraisal later shows.
        AppointmentApi.makeAppointment(hospitalId, "H" + hospitalId, today, 9, "09:00", "10:00", null, extra,
                Collections.singletonList(new AppointmentStockVaccine(null, null, "5101", "EV71灭活疫苗", 2, 2, null, null)), null, new TypedApiCallback<ResultMakeAppointment>() {
            @Override
            public void onSuccess(ApiResponse<ResultMakeAppointment> response) {
                booked[0] = response.getData();
            }

            @Override
            public void onError(ApiException e) {
                // An API error fails the test at once with its detail, instead of letting the wait
                // time out.
                throw new AssertionError(e.getDetail());
            }
        });
        // The booking completes asynchronously, so the helper returns only after the callback has
        // stored the result.
        TestAccounts.waitFor(() -> booked[0] != null);
        return booked[0];
    }

    private static void tapFirstStar(StarRatingBar bar) {
        long now = SystemClock.uptimeMillis();
        // A lone ACTION_UP at x=1 and half the bar's height lands on the leftmost star; no
        // ACTION_DOWN is sent, so the test depends on the bar rating on the up event alone.
        MotionEvent up = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, bar.getHeight() / 2f, 0);
        bar.dispatchTouchEvent(up);
        // Returns the obtained event to the pool once it has been dispatched.
        up.recycle();
    }

    private static void collect(View view, List<StarRatingBar> out) {
        // Depth-first walk that adds bars in layout order; a bar that is itself a ViewGroup still
        // has its children visited.
        if (view instanceof StarRatingBar) {
            out.add((StarRatingBar) view);
        }
        // The instanceof check in the loop condition makes plain views end the recursion with no
        // iterations.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
