package com.evrodor.module.grow.ui;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.evrodor.harness.AppHost;
import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.route.GrowRouter;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.Callable;

import server.BackendServer;
import server.Store;

/**
 * The growth screens through GrowRouter: the record list shows the child's records and the chart
 * asks the stand-in for the child's weight line.
 */
@RunWith(RobolectricTestRunner.class)
public class GrowChartActivityTest {

    private Application login(BackendServer backend, String mobile) throws Exception {
        Store.User user = backend.store().addUser(mobile, BackendServer.md5Hex("123456").toUpperCase(), 0);
        JsonObject child = new JsonObject();
        child.addProperty("id", 41);
        child.addProperty("name", "Bao");
        child.addProperty("gender", 1);
        child.addProperty("birthday", "2026-01-01 00:00:00");
        user.children.add(child);
        boolean[] signedIn = new boolean[1];
        AccountManager.getInstance().loginWithPhone(mobile, "123456", new ResultCallback<Void>() {
            @Override
            public void onSuccess(int code, Void data, boolean fromCache) {
                signedIn[0] = true;
            }

            @Override
            public void onFail(int code, String msg) {
                throw new AssertionError(msg);
            }
        });
        waitFor(() -> signedIn[0]);
        return RuntimeEnvironment.getApplication();
    }

    /** The backend's log lines after the first {@code seen}. */
    private static List<String> since(BackendServer backend, int seen) {
        List<String> log = backend.store().log();
        return log.subList(seen, log.size());
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 600 && !condition.call(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void chartLoadsTheChildsWeightLine() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        Application app = login(backend, "13800000041");

        int seen = backend.store().log().size();
        // tab 2: the weight page
        GrowRouter.openChart(app, 41L, 2, UrlBuilder.createWithPath("test"), false);
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(GrowChartActivity.class, intent).setup().get();
        waitFor(() -> since(backend, seen).contains("/growup/childGrowthLog/daily/graph2 -> 00000"));

        assertTrue(AppHost.describe(activity), since(backend, seen).contains("/growup/childGrowthLog/daily/graph2 -> 00000"));
    }

    @Test
    public void recordListAsksForTheChildsRecords() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        Application app = login(backend, "13800000042");

        int seen = backend.store().log().size();
        GrowRouter.openRecordList(app, 41L, 4100, false);
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(RecordListActivity.class, intent).setup().get();
        waitFor(() -> since(backend, seen).contains("/growup/childGrowthLog/daily/list -> 00000"));

        assertTrue(AppHost.describe(activity), since(backend, seen).contains("/growup/childGrowthLog/daily/list -> 00000"));
    }
}
