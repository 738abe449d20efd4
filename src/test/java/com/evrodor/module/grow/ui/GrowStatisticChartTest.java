/*
 * Exercises the growth home's statistics tab against the in-process backend. Each test signs in a
 * child, stores records through GrowService, opens GrowHomeActivity through GrowRouter and builds
 * it from the started intent. It then reads widgets and private fields via ReflectionHelpers.
 * fragment() and header() locate the GrowStatisticFragment and its adapter; they return null until
 * the activity has added them, so they are polled through TestAccounts.waitFor. save() and
 * openHome() are package-visible helpers. The category test holds the first list reply on the
 * backend, so that the pick is made while that page is still loading.
 */
package com.evrodor.module.grow.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import androidx.fragment.app.Fragment;

import com.evrodor.harness.AppHost;
import com.evrodor.harness.TestAccounts;
import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.module.base.model.alarm.week.GrowService;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.vo.ResultGraphOrder;
import com.evrodor.module.base.api.response.result.ResultGrowRecord;
import com.evrodor.module.base.route.GrowRouter;
import com.evrodor.module.grow.ui.fragment.GrowRecordAdapter;
import com.evrodor.module.grow.ui.fragment.GraphFragment4500;
import com.evrodor.module.grow.ui.fragment.GrowStatisticFragment;
import com.evrodor.common.widget.DatePicker;
import com.evrodor.module.find.ui.FlagLayout;
import com.evrodor.yeemiao.R;

import org.achartengine.model.XYSeries;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import server.BackendServer;

/**
 * The growth home after a stored diaper record: its remind card (remind/card) names the record
 * and the statistics tab's chart header (daily/graphOrder) holds the diaper chart of its day; a
 * weight record's card draws the standard lines with its conclusion, and the date row's picker
 * marks recorded days.
 */
@RunWith(RobolectricTestRunner.class)
public class GrowStatisticChartTest {

    @Test
    public void statisticsChartShowsTheStoredRecord() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        TestAccounts.signIn(backend, "13812141501", 1214151L);
        // Minute precision matches both the time sent to addGrowEvent and the text the remind card
        // shows, so the same string can be searched for in the screen.
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date());
        boolean[] saved = new boolean[1];
        // The event is saved with type 4101, while the chart header asserted below is expected to
        // report type code 4100 for it.
        GrowService.getInstance().addGrowEvent(1214151L, 4101, now, null, null, new ResultCallback<ResultGrowRecord>() {
            @Override
            public void onSuccess(int code, ResultGrowRecord data, boolean fromCache) {
                saved[0] = true;
            }

            @Override
            public void onFail(int code, String msg) {
                throw new AssertionError(msg);
            }
        });
        TestAccounts.waitFor(() -> saved[0]);

        Application app = RuntimeEnvironment.getApplication();
        GrowRouter.openHome(app, 1214151L, UrlBuilder.createWithPath("test"), true);
        GrowHomeActivity activity = Robolectric.buildActivity(GrowHomeActivity.class, Shadows.shadowOf(app).getNextStartedActivity()).setup().get();
        Object[] orders = new Object[1];
        // The lambda both stores the header in orders and tests it, so the value the wait saw is
        // the one asserted on; it also waits for the remind card's text.
        TestAccounts.waitFor(() -> (orders[0] = header(activity)) != null && AppHost.describe(activity).contains("上次嘘嘘"));

        // the remind card names the latest record; the statistics header holds its chart (diapers, the record's day)
        assertTrue(AppHost.describe(activity), AppHost.describe(activity).contains("上次嘘嘘：" + now));
        // header() returns Object, so the list is cast here; the header must hold ResultGraphOrder
        // entries for this to pass.
        List<ResultGraphOrder> charts = (List<ResultGraphOrder>) orders[0];
        assertEquals(1, charts.size());
        assertEquals(4100, charts.get(0).typeCode);
        // sortTime holds only the day, so it is compared with the first ten characters of now, its
        // yyyy-MM-dd part.
        assertEquals(now.substring(0, 10), charts.get(0).sortTime);
    }

    /** A weight far under the WHO lines: the weight card of 成长统计 draws the five standard lines and concludes 偏低. */
    @Test
    public void weightCardDrawsTheStandardLinesAndItsConclusion() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        TestAccounts.signIn(backend, "13812141502", 1214152L);
        save(1214152L, "2026-04-01 10:00:00", 4500);
        GrowHomeActivity activity = openHome(1214152L);
        TestAccounts.waitFor(() -> AppHost.describe(activity).contains("体重处于同龄男孩的偏低水平"));

        assertTrue(AppHost.describe(activity), AppHost.describe(activity).contains("体重处于同龄男孩的偏低水平"));
        // The weight card is expected to be the first child fragment of the statistics fragment.
        GraphFragment4500 card = (GraphFragment4500) fragment(activity).getChildFragmentManager().getFragments().get(0);
        // chartView and seriesList are private fields read by name; renaming either breaks this
        // test.
        List<XYSeries> lines = ReflectionHelpers.getField(ReflectionHelpers.getField(card, "chartView"), "seriesList");
        for (XYSeries line : lines) {
            // More than one point per series means each standard line is drawn as a line rather
            // than a single point or left empty.
            assertTrue(line.getItemCount() + " points", line.getItemCount() > 1);
        }
    }

    /** 成长统计's date row opens the date range picker, which marks the day of a record 已记. */
    @Test
    public void datePickerMarksTheRecordedDay() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        TestAccounts.signIn(backend, "13812141503", 1214153L);
        Calendar day = Calendar.getInstance();
        // Uses day 1 of the current month, or day 2 when today is the 1st, so the recorded day
        // always differs from today; on the 1st the record lands on the 2nd.
        day.set(Calendar.DAY_OF_MONTH, day.get(Calendar.DAY_OF_MONTH) == 1 ? 2 : 1);
        save(1214153L, new SimpleDateFormat("yyyy-MM-dd 08:00:00", Locale.ROOT).format(day.getTime()), 7000);
        GrowHomeActivity activity = openHome(1214153L);
        View[] row = new View[1];
        String shown = new SimpleDateFormat("MM-dd", Locale.ROOT).format(day.getTime());
        // The date row shows the day as MM-dd; the view's parent is the clickable one that opens
        // the picker.
        TestAccounts.waitFor(() -> (row[0] = AppHost.withText(activity.getWindow().getDecorView(), shown)) != null);
        ((View) row[0].getParent()).performClick();
        DatePicker picker = activity.findViewById(R.id.a88);
        DatePicker.DayLabelRenderer labels = ReflectionHelpers.getField(picker, "dayLabelRenderer");
        int y = day.get(Calendar.YEAR), m = day.get(Calendar.MONTH), d = day.get(Calendar.DAY_OF_MONTH);
        // The label can appear only after the picker's data has loaded, so it is polled before the
        // assertion.
        TestAccounts.waitFor(() -> "已记".equals(labels.getLabel(y, m, d, 0)));

        assertEquals("已记", labels.getLabel(y, m, d, 0));
    }

    /** 换尿布 picked while the first (全部) page is still loading: the list shows the diaper record, not the late 全部 page. */
    @Test
    public void categoryPickedDuringTheFirstLoadListsOnlyItsRecords() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        TestAccounts.signIn(backend, "13812141504", 1214154L);
        save(1214154L, "2026-04-01 10:00:00", 4500);
        boolean[] saved = new boolean[1];
        GrowService.getInstance().addGrowEvent(1214154L, 4101, "2026-04-02 09:00", null, null, new ResultCallback<ResultGrowRecord>() {
            @Override
            public void onSuccess(int code, ResultGrowRecord data, boolean fromCache) {
                saved[0] = true;
            }

            @Override
            public void onFail(int code, String msg) {
                throw new AssertionError(msg);
            }
        });
        TestAccounts.waitFor(() -> saved[0]);
        // holdNextReply keeps the next list response waiting on the returned latch, so the 全部 page
        // stays unanswered while the category is chosen; countDown below releases it.
        CountDownLatch firstPage = backend.holdNextReply("growup/childGrowthLog/daily/list");
        GrowHomeActivity activity = openHome(1214154L);
        FlagLayout flags = activity.findViewById(R.id.pa);
        // The flag row becomes visible once it is filled, which is the earliest moment the tab can
        // be tapped.
        TestAccounts.waitFor(() -> flags.getVisibility() == View.VISIBLE);
        FlagLayout.FlagAdapter tabs = ReflectionHelpers.getField(flags, "adapter");
        int diapers = 0;
        // The 换尿布 tab is found by its label, so the test does not depend on the order of the tabs.
        while (!"换尿布".equals(tabs.getLabel(diapers))) {
            diapers++;
        }
        // getItemRect is private, so it is called reflectively with an int parameter to get the
        // tab's bounds.
        RectF cell = ReflectionHelpers.callInstanceMethod(flags, "getItemRect", ReflectionHelpers.ClassParameter.from(int.class, diapers));
        long at = SystemClock.uptimeMillis();
        // A down and an up at the cell's centre, 50 ms apart, tap the tab through the layout's own
        // touch handling rather than through a method call.
        flags.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, cell.centerX(), cell.centerY(), 0));
        flags.dispatchTouchEvent(MotionEvent.obtain(at, at + 50, MotionEvent.ACTION_UP, cell.centerX(), cell.centerY(), 0));
        // Released only after the pick, so the 全部 reply arrives late; the list must still show
        // only the chosen category.
        firstPage.countDown();
        GrowRecordAdapter list = ReflectionHelpers.getField(fragment(activity), "adapter");
        TestAccounts.waitFor(() -> list.getItemCount() > 0);

        // the diaper record's day and the record; the weight record's day (only in the 全部 page) is not listed
        assertEquals(2, list.getItemCount());
        assertEquals("2026-04-02", list.getItem(0));
    }

    /** Saves a weight record of the child through GrowService, as the record screen does. */
    static void save(long childId, String time, int grams) throws Exception {
        boolean[] saved = new boolean[1];
        GrowService.getInstance().addGrowRecordWithValues(childId, time, grams, null, null, null, null, new ResultCallback<ResultGrowRecord>() {
            @Override
            public void onSuccess(int code, ResultGrowRecord data, boolean fromCache) {
                saved[0] = true;
            }

            @Override
            public void onFail(int code, String msg) {
                throw new AssertionError(msg);
            }
        });
        TestAccounts.waitFor(() -> saved[0]);
    }

    /**
     * The activity is built from the intent GrowRouter started and returned after create, start
     * and resume.
     */
    static GrowHomeActivity openHome(long childId) {
        Application app = RuntimeEnvironment.getApplication();
        GrowRouter.openHome(app, childId, UrlBuilder.createWithPath("test"), true);
        return Robolectric.buildActivity(GrowHomeActivity.class, Shadows.shadowOf(app).getNextStartedActivity()).setup().get();
    }

    /**
     * Returns the first GrowStatisticFragment in the activity's fragment manager, or null while
     * none has been added.
     */
    private static Fragment fragment(GrowHomeActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof GrowStatisticFragment) {
                return f;
            }
        }
        return null;
    }

    /**
     * Checks for null at each step, so it can be polled before the fragment or its adapter exist.
     */
    private static Object header(GrowHomeActivity activity) {
        Fragment f = fragment(activity);
        GrowRecordAdapter adapter = f == null ? null : ReflectionHelpers.getField(f, "adapter");
        return adapter == null ? null : adapter.getHeader();
    }
}
