/*
 * Checks the sleep-timing screen reached through the router's 4200 entry. The first test times a
 * sleep and saves it. It then reads the sleep back through GrowService.loadStatistics and checks
 * the stored record's type and the JSON in its extra field. The second test starts the timer,
 * destroys the activity through its controller, builds a new one from the same intent and expects
 * the same start time. This means the timer's start must outlive the activity instance.
 */
package com.evrodor.module.grow.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.evrodor.common.util.GsonUtils;
import com.evrodor.harness.AppHost;
import com.evrodor.harness.TestAccounts;
import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.module.base.model.alarm.week.GrowService;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.vo.GrowStatisticRecord;
import com.evrodor.module.base.route.GrowRouter;
import com.evrodor.yeemiao.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

import server.BackendServer;

/**
 * The sleep screen (GrowRouter.openRecord 4200): a timed sleep is finished and saved as a 4200
 * record; finishing before the timer has started is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class SleepingActivityTest {

    @Test
    public void timedSleepIsSaved() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        TestAccounts.signIn(backend, "13812140042", 1214042L);
        Application app = RuntimeEnvironment.getApplication();
        GrowRouter.openRecord(app, 4200, 1214042L, null, UrlBuilder.createWithPath("test"), true);
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        // A null intent means the router had no screen for 4200; the message says so before the
        // build below would fail.
        assertNotNull("no screen for /grow/activity/record/4200", intent);
        SleepingActivity activity = Robolectric.buildActivity(SleepingActivity.class, intent).setup().get();
        TestAccounts.waitFor(() -> activity.findViewById(R.id.adz) != null);
        // Title view aif must read 记录睡眠, showing that the 4200 route opened the sleep variant of
        // the screen.
        assertEquals("记录睡眠", ((TextView) activity.findViewById(R.id.aif)).getText().toString());

        activity.findViewById(R.id.ae8).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("请先开始计时", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.adz).performClick();
        // Advances the main looper's clock by 75 seconds between starting and finishing the timer.
        ShadowLooper.idleMainLooper(75, TimeUnit.SECONDS);
        activity.findViewById(R.id.ae8).performClick();
        activity.findViewById(R.id.a10).performClick();
        TestAccounts.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        // Holds either the record list or, on failure, the message string; a message makes the
        // cast to List below throw, so a failed load is not taken for an empty one.
        final Object[] stored = new Object[1];
        // Asks for page 1 of up to 20 records of type 4200 for this child, with the two nulls left
        // unset.
        GrowService.getInstance().loadStatistics(4200, 1214042L, null, null, 1, 20, new ResultCallback<List<GrowStatisticRecord>>() {
            @Override
            public void onSuccess(int page, List<GrowStatisticRecord> data, boolean isNeedCache) {
                stored[0] = data;
            }

            @Override
            public void onFail(int resultCode, String message) {
                stored[0] = message;
            }
        });
        TestAccounts.waitFor(() -> stored[0] != null);
        List<?> records = (List<?>) stored[0];
        // The account is new, so the one save above must be the only record.
        assertEquals(1, records.size());
        GrowStatisticRecord record = (GrowStatisticRecord) records.get(0);
        assertEquals(4200, record.typeCode);
        GrowStatisticRecord.SleepAndPlay sleep = GsonUtils.fromJsonClass(record.extra, GrowStatisticRecord.SleepAndPlay.class);
        // extra is parsed as SleepAndPlay JSON, with the raw extra as the failure message for both
        // checks: model is expected to be 1 and total 120.
        assertEquals(record.extra, 1, sleep.model);
        assertEquals(record.extra, 120L, sleep.total);
    }

    /** A sleep timed when the screen was left shows its start time when the screen is opened again. */
    @Test
    public void sleepTimedWhenTheScreenWasLeftShowsItsStartOnReturn() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        TestAccounts.signIn(backend, "13812140043", 1214043L);
        Application app = RuntimeEnvironment.getApplication();
        GrowRouter.openRecord(app, 4200, 1214043L, null, UrlBuilder.createWithPath("test"), true);
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        // The controller is kept, not just the activity, so the lifecycle can be run down to
        // destroy.
        ActivityController<SleepingActivity> first = Robolectric.buildActivity(SleepingActivity.class, intent).setup();
        TestAccounts.waitFor(() -> first.get().findViewById(R.id.adz) != null);
        first.get().findViewById(R.id.adz).performClick();
        ShadowLooper.idleMainLooper();
        // The start-time text in ady is captured right after starting the timer.
        String start = ((TextView) first.get().findViewById(R.id.ady)).getText().toString();
        first.pause().stop().destroy();

        // The same intent is reused, so the new activity gets the same child and record type.
        SleepingActivity again = Robolectric.buildActivity(SleepingActivity.class, intent).setup().get();
        TestAccounts.waitFor(() -> again.findViewById(R.id.ady) != null);

        assertEquals(start, ((TextView) again.findViewById(R.id.ady)).getText().toString());
    }
}
