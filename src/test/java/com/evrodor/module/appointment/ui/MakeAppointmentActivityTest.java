/*
 * Exercises the booking screen end to end against the in-process backend for several hospital
 * setups. These are a plain booking, a vaccine step with no stock, chosen vaccines with free and
 * paid fees, buying a vaccine after booking, an existing booking, and a child with limited
 * temporary bookings. Each test registers routes, signs in or builds an account, and adds a
 * hospital from bookingHospital with tweaks to its config. It opens the screen from the router's
 * started intent and drives it with tapDay, shown, firstTime and rowBelow. Every asynchronous step
 * is polled with TestAccounts.waitFor. bookingHospital and tapDay are shared with the package's
 * other tests.
 */
package com.evrodor.module.appointment.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.harness.AppHost;
import com.evrodor.harness.TestAccounts;
import com.evrodor.module.appointment.widget.AppointmentTimeDialog;
import com.evrodor.module.base.model.vo.AppointmentTime;
import com.evrodor.module.base.route.AppointmentRouter;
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

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import server.BackendServer;

/**
 * Booking through the booking screen: tomorrow's first slot is chosen and confirmed, and the
 * appointment is made; at a hospital whose vaccine page is on, the vaccine is chosen first and the
 * date step tells its stock.
 */
@RunWith(RobolectricTestRunner.class)
public class MakeAppointmentActivityTest {

    @Test
    public void bookingTomorrowsFirstSlotMakesTheAppointment() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        TestAccounts.signIn(backend, "13800000133", 33);
        long hospitalId = backend.hospitals.addHospital(bookingHospital("Riverside Clinic", 2));

        Application app = RuntimeEnvironment.getApplication();
        AppointmentRouter.openMakeAppointmentForHospital(app, 33L, hospitalId, false);
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        MakeAppointmentActivity activity = Robolectric.buildActivity(MakeAppointmentActivity.class, intent).setup().get();
        // tapDay reads the picker's first child, so the wait needs at least one laid-out month
        // page.
        TestAccounts.waitFor(() -> activity.findViewById(R.id.ks) != null && ((RecyclerView) activity.findViewById(R.id.ks)).getChildCount() > 0);

        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        tapDay((RecyclerView) activity.findViewById(R.id.ks), tomorrow);
        // The time sheet is a dialog, not part of the activity's views, so its list a8r is found
        // through shown.
        TestAccounts.waitFor(() -> shown(R.id.a8r) != null && ((RecyclerView) shown(R.id.a8r)).getChildCount() > 0);
        // the slots stand under their half day: 08:00 in the morning, 14:00 in the afternoon
        String halves = halfDays((RecyclerView) shown(R.id.a8r));
        // The last clause checks that a slot is filed under the half-day header in force when it
        // is read. The afternoon's 14:00 must never land under the morning header.
        assertTrue(halves, halves.contains("上午 08:00-08:30") && halves.contains("下午 14:00-14:30") && !halves.contains("上午 14:00"));
        // firstTime skips header rows and takes the first row holding aby, the 08:00 slot here.
        firstTime((RecyclerView) shown(R.id.a8r)).performClick();
        TestAccounts.waitFor(() -> shown(R.id.c3) != null);
        shown(R.id.c3).performClick();
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below still
        // returns it.
        TestAccounts.waitFor(() -> Shadows.shadowOf(activity).peekNextStartedActivity() != null);

        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(tomorrow.getTime());
        Intent detail = Shadows.shadowOf(activity).getNextStartedActivity();
        assertNotNull("the appointment's detail is opened", detail);
        assertEquals(AppointmentDetailActivity.class.getName(), detail.getComponent().getClassName());
        String log = String.join("\n", backend.store().log());
        // The backend's log line is what proves the booking reached the server, for this child,
        // this hospital and tomorrow's formatted date.
        assertTrue(log, log.contains("booked for child 33 at hospital " + hospitalId + " on " + day));
    }

    @Test
    public void vaccineStepListsTheHospitalsStockAndGuidesTheChoice() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        TestAccounts.signIn(backend, "13800000145", 145);
        JsonObject h = bookingHospital("Lakeside Clinic", 2);
        // With vaccinePageConfig at 1 the screen opens on the vaccine step by, and the date step
        // bx comes only after it.
        h.getAsJsonObject("appointmentConfig").addProperty("vaccinePageConfig", 1);
        long hospitalId = backend.hospitals.addHospital(h);
        // The final 0 leaves the hospital with none of this vaccine, which the guide text and the
        // date step's tag report below.
        backend.hospitals.setStock(hospitalId, "22", "水痘疫苗", "2201", "水痘减毒活疫苗", "Maker A", 0);

        Application app = RuntimeEnvironment.getApplication();
        AppointmentRouter.openMakeAppointmentForHospital(app, 145L, hospitalId, false);
        MakeAppointmentActivity activity = Robolectric.buildActivity(MakeAppointmentActivity.class, Shadows.shadowOf(app).getNextStartedActivity()).setup().get();
        TestAccounts.waitFor(() -> activity.findViewById(R.id.by) != null && AppHost.withText(activity.findViewById(R.id.by).findViewById(R.id.a8r), "水痘疫苗") != null);
        RecyclerView vaccines = activity.findViewById(R.id.by).findViewById(R.id.a8r);
        // Tapping the class title expands it. Row 1 is then the class's only vaccine, since the
        // title sits at row 0.
        AppHost.withText(vaccines, "水痘疫苗").performClick();
        TestAccounts.waitFor(() -> vaccines.getChildCount() > 1);
        vaccines.getChildAt(1).performClick();
        activity.findViewById(R.id.by).findViewById(R.id.a10).performClick();
        TestAccounts.waitFor(() -> shown(R.id.jm) != null);

        View guide = shown(R.id.jm);
        assertNotNull("the hospital's lack of the vaccine is told", guide);
        assertNotNull(AppHost.withText(guide.getRootView(), "水痘减毒活疫苗：门诊暂无库存，请到苗后再预约接种"));
        // Tapping the guide dismisses it and moves on, so bx shows and by no longer does.
        guide.performClick();
        TestAccounts.waitFor(() -> activity.findViewById(R.id.bx).isShown() && activity.findViewById(R.id.bx).findViewById(R.id.i8).isShown());
        assertTrue("the date step follows", activity.findViewById(R.id.bx).isShown() && !activity.findViewById(R.id.by).isShown());
        // the date step marks the chosen vaccine the hospital has none of, and tells it
        TextView tag = activity.findViewById(R.id.bx).findViewById(R.id.pa).findViewById(R.id.aog);
        // The tag's colour is compared with resource e3 resolved through the activity's own
        // resources, so the theme in use does not matter.
        assertEquals(activity.getResources().getColor(R.color.e3), tag.getCurrentTextColor());
        assertEquals("水痘减毒活疫苗：门诊暂无库存，请到苗后再预约接种", ((TextView) activity.findViewById(R.id.bx).findViewById(R.id.i8)).getText().toString());
    }

    /** The vaccines chosen at the vaccine step (a tall screen lists both classes) are the booking's, with their fees: its detail lists them, not the child's plan (乙肝疫苗, 卡介苗). */
    @Test
    @Config(qualifiers = "h1600dp")
    public void bookingWithChosenVaccinesShowsThemOnItsDetail() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        TestAccounts.signIn(backend, "13800000147", 147);
        JsonObject h = bookingHospital("Hillside Clinic", 2);
        h.getAsJsonObject("appointmentConfig").addProperty("vaccinePageConfig", 1);
        long hospitalId = backend.hospitals.addHospital(h);
        backend.hospitals.setStock(hospitalId, "51", "EV71疫苗", "5101", "EV71灭活疫苗", "Maker A", 20);
        backend.hospitals.setStock(hospitalId, "52", "流感疫苗", "5201", "四价流感疫苗", "Maker B", 20);
        // a 二类 vaccine given free there (clsType 2, feeType 1) is booked so
        backend.hospitals.giveFree(hospitalId, "5101");

        Application app = RuntimeEnvironment.getApplication();
        AppointmentRouter.openMakeAppointmentForHospital(app, 147L, hospitalId, false);
        MakeAppointmentActivity activity = Robolectric.buildActivity(MakeAppointmentActivity.class, Shadows.shadowOf(app).getNextStartedActivity()).setup().get();
        TestAccounts.waitFor(() -> activity.findViewById(R.id.by) != null && AppHost.withText(activity.findViewById(R.id.by).findViewById(R.id.a8r), "流感疫苗") != null);
        RecyclerView vaccines = activity.findViewById(R.id.by).findViewById(R.id.a8r);
        for (String cls : new String[]{"EV71疫苗", "流感疫苗"}) {
            // The row count is taken before the click, so the wait ends once this class's rows
            // have been inserted. rowBelow then picks the first vaccine under the class title.
            int rows = vaccines.getChildCount();
            AppHost.withText(vaccines, cls).performClick();
            TestAccounts.waitFor(() -> vaccines.getChildCount() > rows);
            rowBelow(vaccines, AppHost.withText(vaccines, cls)).performClick();
        }
        activity.findViewById(R.id.by).findViewById(R.id.a10).performClick();
        // the date step's days are in once its loading view is gone
        TestAccounts.waitFor(() -> activity.findViewById(R.id.bx).isShown() && !activity.findViewById(R.id.bx).findViewById(R.id.kr).isShown());
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        tapDay((RecyclerView) activity.findViewById(R.id.ks), tomorrow);
        TestAccounts.waitFor(() -> shown(R.id.a8r) != null && ((RecyclerView) shown(R.id.a8r)).getChildCount() > 0);
        firstTime((RecyclerView) shown(R.id.a8r)).performClick();
        TestAccounts.waitFor(() -> shown(R.id.c3) != null);
        shown(R.id.c3).performClick();
        // the child's appointment, which the app reloads once booked, comes back after the detail is opened
        CountDownLatch reload = backend.holdNextReply("appointment/findChildAppointment");
        TestAccounts.waitFor(() -> Shadows.shadowOf(activity).peekNextStartedActivity() != null);
        reload.countDown();
        Activity detail = Robolectric.buildActivity(AppointmentDetailActivity.class, Shadows.shadowOf(activity).getNextStartedActivity()).setup().get();
        TestAccounts.waitFor(() -> detail.findViewById(R.id.d5) != null && detail.findViewById(R.id.d5).isShown());

        assertNotNull("the booking's vaccines are shown", detail.findViewById(R.id.d5));
        // The expected text keeps the order in which the classes were chosen, one vaccine per
        // line.
        assertEquals("EV71灭活疫苗(免费)\n四价流感疫苗(自费)", ((TextView) detail.findViewById(R.id.d5)).getText().toString());
    }

    /** Buying a vaccine right after booking opens the vaccine shop for this booking (its code and time), though the child's appointment is not reloaded yet. */
    @Test
    public void buyingAVaccineAfterBookingPaysForThisBooking() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        TestAccounts.signIn(backend, "13800000152", 152);
        JsonObject h = bookingHospital("Harbour Clinic", 2);
        // With isPayment set, the booking is followed by a dialog offering the purchase, which the
        // test finds by its button text.
        h.getAsJsonObject("setting").addProperty("isPayment", 1);
        long hospitalId = backend.hospitals.addHospital(h);
        backend.hospitals.setStock(hospitalId, "52", "流感疫苗", "5201", "四价流感疫苗", "Maker B", 20);

        Application app = RuntimeEnvironment.getApplication();
        AppointmentRouter.openMakeAppointmentForHospital(app, 152L, hospitalId, false);
        MakeAppointmentActivity activity = Robolectric.buildActivity(MakeAppointmentActivity.class, Shadows.shadowOf(app).getNextStartedActivity()).setup().get();
        TestAccounts.waitFor(() -> activity.findViewById(R.id.ks) != null && ((RecyclerView) activity.findViewById(R.id.ks)).getChildCount() > 0);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        tapDay((RecyclerView) activity.findViewById(R.id.ks), tomorrow);
        TestAccounts.waitFor(() -> shown(R.id.a8r) != null && ((RecyclerView) shown(R.id.a8r)).getChildCount() > 0);
        firstTime((RecyclerView) shown(R.id.a8r)).performClick();
        TestAccounts.waitFor(() -> shown(R.id.c3) != null);
        shown(R.id.c3).performClick();
        // the child's appointment, which the app reloads once booked, comes back after the shop is opened
        CountDownLatch reload = backend.holdNextReply("appointment/findChildAppointment");
        // The purchase dialog is the latest one shown, so its decor view is searched rather than
        // the activity's views.
        TestAccounts.waitFor(() -> ShadowDialog.getLatestDialog() != null && AppHost.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "购买疫苗") != null);
        AppHost.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "购买疫苗").performClick();
        TestAccounts.waitFor(() -> Shadows.shadowOf(activity).peekNextStartedActivity() != null);
        reload.countDown();

        Intent shop = Shadows.shadowOf(activity).getNextStartedActivity();
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(tomorrow.getTime());
        // The first slot taken is tomorrow's 08:00-08:30, and the shop receives it as date plus
        // range.
        assertEquals(day + " 08:00-08:30", shop.getStringExtra("appointmentTime"));
        // String.valueOf turns a missing extra into the text null, so a failure message is still
        // printed and the twelve-digit match fails cleanly.
        assertTrue(String.valueOf(shop.getStringExtra("appointmentCode")), String.valueOf(shop.getStringExtra("appointmentCode")).matches("\\d{12}"));
    }

    /** A child already booked at the clinic, opening its booking again, is told so on the screen. */
    @Test
    public void bookingAgainWhereTheChildIsBookedTellsIt() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        TestAccounts.signIn(backend, "13800000481", 481);
        long hospitalId = backend.hospitals.addHospital(bookingHospital("Oak Clinic", 2));
        // An earlier booking for the same child at the same clinic is what makes the screen show
        // the message under mt.
        AppointmentDetailActivityTest.book(481, hospitalId, day(1), 18);

        Application app = RuntimeEnvironment.getApplication();
        AppointmentRouter.openMakeAppointmentForHospital(app, 481L, hospitalId, false);
        MakeAppointmentActivity activity = Robolectric.buildActivity(MakeAppointmentActivity.class, Shadows.shadowOf(app).getNextStartedActivity()).setup().get();
        TestAccounts.waitFor(() -> AppHost.withText(activity.findViewById(R.id.mt), "您在该门诊已有预约，请先完成或取消") != null);

        View message = AppHost.withText(activity.findViewById(R.id.mt), "您在该门诊已有预约，请先完成或取消");
        assertTrue(AppHost.describe(activity), message != null && message.isShown());
    }

    /**
     * A child not yet synchronized (that may be scanned in) at a clinic taking temporary bookings is
     * told how many it has left there (one, its ticket taken, of the clinic's two); 先去预约 books on.
     */
    @Test
    public void unsynchronizedChildIsToldItsTemporaryBookingsLeft() throws Exception {
        // ChildAccount comes with its own backend, so this test uses account.backend rather than
        // AppHost.backend.
        ChildAccount account = new ChildAccount("Bao", "2025-06-01");
        JsonObject h = bookingHospital("Elm Clinic", 2);
        h.getAsJsonObject("appointmentConfig").addProperty("vchildAppointmentConfig", true);
        h.getAsJsonObject("appointmentConfig").addProperty("limitAppointmentCount", 2);
        long hospitalId = account.backend.hospitals.addHospital(h);
        // The child's record is changed while holding the store's monitor, so the edit cannot
        // interleave with other code that locks the same store.
        synchronized (account.backend.store()) {
            account.child.addProperty("canScanel", 1);
        }
        account.vaccinatedAt(hospitalId);
        // One booking today with its ticket taken uses one of the clinic's two temporary bookings.
        // Two minus one leaves the 1 that the message reports.
        account.backend.appointments.ticketTaken(AppointmentDetailActivityTest.book(account.childId, hospitalId, day(0), 18).appointmentCode);

        Application app = RuntimeEnvironment.getApplication();
        AppointmentRouter.openMakeAppointmentForHospital(app, account.childId, hospitalId, false);
        MakeAppointmentActivity activity = Robolectric.buildActivity(MakeAppointmentActivity.class, Shadows.shadowOf(app).getNextStartedActivity()).setup().get();
        TestAccounts.waitFor(() -> shown(com.umeng.R.id.message) != null);

        View dialog = shown(com.umeng.R.id.message);
        assertNotNull(AppHost.describe(activity), dialog);
        assertEquals("您还未同步宝宝信息，仅能临时预约2次接种\n现还剩1次预约机会", ((TextView) dialog).getText().toString());
        assertNotNull(AppHost.withText(dialog.getRootView(), "去同步"));
        // The proceed button dismisses the dialog and lets the screen load its days, which the
        // picker check below confirms.
        AppHost.withText(dialog.getRootView(), "先去预约").performClick();
        TestAccounts.waitFor(() -> activity.findViewById(R.id.ks) != null && ((RecyclerView) activity.findViewById(R.id.ks)).getChildCount() > 0);
        assertTrue("the booking's days are shown", activity.findViewById(R.id.ks) != null && activity.findViewById(R.id.ks).isShown());
    }

    /** The day (yyyy-MM-dd) so many days from today. */
    private static String day(int fromToday) {
        // Locale.ROOT keeps the formatted digits and separators fixed whatever the device's
        // default locale is.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, fromToday);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(day.getTime());
    }

    /** A hospital taking appointments (booking type 1, the date step first) with the given places per half day. */
    static JsonObject bookingHospital(String name, int halfDayQuota) {
        // Tests change this shape through getAsJsonObject and addProperty. Gson replaces an
        // existing member, so a later vaccinePageConfig of 1 overrides the 0 set here.
        JsonObject h = new JsonObject();
        h.addProperty("name", name);
        h.addProperty("lat", "31.2");
        h.addProperty("lng", "121.4");
        h.addProperty("halfDayQuota", halfDayQuota);
        JsonObject setting = new JsonObject();
        setting.addProperty("isAppoint", 1);
        h.add("setting", setting);
        JsonObject config = new JsonObject();
        config.addProperty("type", 1);
        config.addProperty("vaccinePageConfig", 0);
        h.add("appointmentConfig", config);
        return h;
    }

    /** Taps the day on the picker's month page (a title row, then weeks of seven cells). */
    static void tapDay(RecyclerView picker, Calendar day) {
        View month = picker.getChildAt(0);
        Calendar first = (Calendar) day.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // Columns start on Sunday, since DAY_OF_WEEK is 1 for Sunday. If the 1st falls on a
        // Wednesday (4) and the day is the 10th, cell = 3 + 9 = 12, which gives column 5 in week
        // row 1.
        int cell = first.get(Calendar.DAY_OF_WEEK) - 1 + day.get(Calendar.DAY_OF_MONTH) - 1;
        // Rows are taken as 48 dp, converted to pixels with the screen density.
        float rowHeight = 48 * month.getResources().getDisplayMetrics().density;
        float x = (cell % 7 + 0.5f) * month.getWidth() / 7f;
        // The extra 1.5 rows skips the title row and aims at the row's centre. For cell 12, y =
        // 2.5 rows and x = 5.5 column widths.
        float y = (cell / 7 + 1.5f) * rowHeight;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 10 ms apart, make a tap. Sending them to the month
        // page directly needs the page's width to be laid out, which setup provides.
        month.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        month.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The view with the id in a dialog that shows, or null. */
    private static View shown(int id) {
        // getShownDialogs keeps every dialog ever shown, so isShowing filters out dismissed ones
        // whose views would otherwise still be found.
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            View view = dialog.isShowing() ? dialog.findViewById(id) : null;
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    /** The time sheet's slots, each as "half-day start-end", in the sheet's order. */
    private static String halfDays(RecyclerView times) {
        // Items are read from the adapter rather than from child views, so rows scrolled off
        // screen are counted too.
        AppointmentTimeDialog.TimeAdapter adapter = (AppointmentTimeDialog.TimeAdapter) times.getAdapter();
        StringBuilder out = new StringBuilder();
        String half = null;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Object tag = adapter.getItem(i).tag;
            // A String tag opens a new half-day, and each AppointmentTime after it is printed
            // under that header. A slot with no header before it would print null.
            if (tag instanceof String) {
                half = (String) tag;
            } else if (tag instanceof AppointmentTime) {
                out.append(half).append(' ').append(((AppointmentTime) tag).getRangeTime()).append('\n');
            }
        }
        return out.toString();
    }

    /** The list's row right below the one that holds the view (a class's first vaccine below its title). */
    private static View rowBelow(RecyclerView list, View inRow) {
        View row = inRow;
        // inRow must lie inside list. The climb stops at the direct child of the list, whose index
        // plus one gives the next row, or null if it is the last.
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        return list.getChildAt(list.indexOfChild(row) + 1);
    }

    /**
     * Only laid-out rows are searched. The first one holding aby is returned, and if none shows,
     * the assertion error fails the test.
     */
    private static View firstTime(RecyclerView times) {
        for (int i = 0; i < times.getChildCount(); i++) {
            if (times.getChildAt(i).findViewById(R.id.aby) != null) {
                return times.getChildAt(i);
            }
        }
        throw new AssertionError("no time slot shown");
    }
}
