package com.evrodor.module.grow.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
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
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.BackendServer;

/**
 * The expense record screen (GrowRouter.openRecord 4700): an amount typed is saved for the child;
 * saving without an amount is refused on the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpenseActivityTest {

    private static final String SAVED = "/growup/childGrowthLog/daily/expense/addOrEditV2 -> 00000";

    @Test
    public void expenseIsSaved() throws Exception {
        BackendServer backend = AppHost.backend();
        Activity activity = open(backend, "13812140011", 1214011L);
        ((EditText) activity.findViewById(R.id.ai1)).setText("35.5");
        int seen = backend.store().log().size();
        activity.findViewById(R.id.aaf).performClick();
        TestAccounts.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertTrue(since(backend, seen).toString(), since(backend, seen).contains(SAVED));
    }

    @Test
    public void emptyAmountIsRefused() throws Exception {
        BackendServer backend = AppHost.backend();
        Activity activity = open(backend, "13812140012", 1214012L);
        int seen = backend.store().log().size();
        activity.findViewById(R.id.aaf).performClick();
        TestAccounts.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());
        assertFalse(since(backend, seen).contains(SAVED));
        assertFalse(activity.isFinishing());
    }

    private static Activity open(BackendServer backend, String phone, long childId) throws Exception {
        AppHost.registerRoutes();
        TestAccounts.signIn(backend, phone, childId);
        Application app = RuntimeEnvironment.getApplication();
        GrowRouter.openRecord(app, 4700, childId, null, UrlBuilder.createWithPath("test"), true);
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(ExpenseActivity.class, intent).setup().get();
        TestAccounts.waitFor(() -> activity.findViewById(R.id.ai1) != null);
        return activity;
    }

    private static List<String> since(BackendServer backend, int seen) {
        List<String> log = backend.store().log();
        return log.subList(seen, log.size());
    }
}
