/*
 * Tests the feeding screen, opened with routing code 4000, through its two save paths. open()
 * signs in a fresh child and waits until the screen's tool adapter holds categories from the
 * backend; the adapter is read by reflection from the field toolAdapter. The breast-milk test
 * starts the timer, advances the main looper's clock by 90 seconds, stops it and saves. The
 * formula test switches category by type code, types an amount and saves. It then checks that the
 * screen finishes and starts the record list for code 4000.
 */
package com.evrodor.module.grow.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.evrodor.harness.AppHost;
import com.evrodor.harness.TestAccounts;
import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.module.base.route.GrowRouter;
import com.evrodor.yeemiao.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;
import java.util.List;

import server.BackendServer;

/**
 * The feeding screen (GrowRouter.openRecord 4000): breast milk is timed with the breast-milk timer
 * and saved with the minutes counted; a bottle of formula milk is saved with its amount and the
 * feeding records open.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedingActivityTest {

    private static final String SAVED = "/growup/childGrowthLog/daily/feeding/addOrEditV2 -> 00000";

    @Test
    public void breastMilkTimerIsSaved() throws Exception {
        BackendServer backend = AppHost.backend();
        FeedingActivity activity = open(backend, "13812140021", 1214021L);
        TestAccounts.waitFor(() -> activity.findViewById(R.id.wn) != null);
        activity.findViewById(R.id.wn).performClick();
        // Advancing the looper's clock lets the timer count 90 seconds without any real waiting.
        ShadowLooper.idleMainLooper(90, TimeUnit.SECONDS);
        activity.findViewById(R.id.ae8).performClick();
        // Counted just before the save tap, so since() holds only the save's lines.
        int seen = backend.store().log().size();
        activity.findViewById(R.id.a10).performClick();
        TestAccounts.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertTrue(since(backend, seen).toString(), since(backend, seen).contains(SAVED));
    }

    @Test
    public void formulaMilkIsSaved() throws Exception {
        BackendServer backend = AppHost.backend();
        FeedingActivity activity = open(backend, "13812140022", 1214022L);
        ToolCategoryAdapter tools = ReflectionHelpers.getField(activity, "toolAdapter");
        // Selects the category with type code 4003 directly through the adapter instead of tapping
        // its item.
        tools.clickByTypeCode(4003);
        TestAccounts.waitFor(() -> activity.findViewById(R.id.ai1) != null);
        ((EditText) activity.findViewById(R.id.ai1)).setText("120");
        int seen = backend.store().log().size();
        activity.findViewById(R.id.aaf).performClick();
        // This path ends by finishing the screen rather than with a toast, so the wait is on
        // isFinishing.
        TestAccounts.waitFor(activity::isFinishing);

        assertTrue(since(backend, seen).toString(), since(backend, seen).contains(SAVED));
        // The activity started after the save is the record list; its code extra is the screen's
        // 4000, not the 4003 category chosen.
        Intent list = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RecordListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(4000, list.getIntExtra("code", -1));
    }

    private static FeedingActivity open(BackendServer backend, String phone, long childId) throws Exception {
        AppHost.registerRoutes();
        TestAccounts.signIn(backend, phone, childId);
        Application app = RuntimeEnvironment.getApplication();
        GrowRouter.openRecord(app, 4000, childId, null, UrlBuilder.createWithPath("test"), true);
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        FeedingActivity activity = Robolectric.buildActivity(FeedingActivity.class, intent).setup().get();
        ToolCategoryAdapter tools = ReflectionHelpers.getField(activity, "toolAdapter");
        // Categories arrive asynchronously, and both tests use the adapter, so it must be
        // populated before open() returns.
        TestAccounts.waitFor(() -> tools.getItemCount() > 0);
        return activity;
    }

    private static List<String> since(BackendServer backend, int seen) {
        List<String> log = backend.store().log();
        return log.subList(seen, log.size());
    }
}
