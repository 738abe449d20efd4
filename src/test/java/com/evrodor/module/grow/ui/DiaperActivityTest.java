/*
 * Drives the diaper record screen end to end in Robolectric against an in-process backend. The
 * test seeds a user with one child, signs in through AccountManager, routes to the record screen
 * and waits until its kinds are shown. It then taps save and checks both the backend log and the
 * toast. Every step that finishes asynchronously is gated by waitFor, which polls a condition
 * while draining the main looper. since() keeps only the log lines written after a recorded count,
 * so earlier traffic cannot satisfy the check.
 */
package com.evrodor.module.grow.ui;

import static org.junit.Assert.assertEquals;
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
import com.evrodor.yeemiao.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import server.BackendServer;
import server.Store;

/**
 * The diaper record screen (GrowRouter.openRecord 4100): its kinds come from the backend, the first
 * is chosen, and saving stores the record.
 */
@RunWith(RobolectricTestRunner.class)
public class DiaperActivityTest {

    @Test
    public void diaperRecordIsSaved() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        // The password is stored as the upper-case MD5 hex of the plain text that loginWithPhone
        // is later given, so the two values must change together.
        Store.User user = backend.store().addUser("13800000069", BackendServer.md5Hex("123456").toUpperCase(), 0);
        JsonObject child = new JsonObject();
        child.addProperty("id", 69);
        child.addProperty("name", "Bao");
        child.addProperty("gender", 1);
        child.addProperty("birthday", "2026-01-01 00:00:00");
        // The child's id, 69, is the same id passed to openRecord below; a different id would open
        // the screen for a child the backend does not hold.
        user.children.add(child);
        // A one-element array lets the anonymous callback set a flag the test can read, since
        // captured locals must be effectively final.
        boolean[] signedIn = new boolean[1];
        AccountManager.getInstance().loginWithPhone("13800000069", "123456", new ResultCallback<Void>() {
            @Override
            public void onSuccess(int code, Void data, boolean fromCache) {
                signedIn[0] = true;
            }

            @Override
            public void onFail(int code, String msg) {
                // Failing inside the callback surfaces the backend's message instead of letting
                // waitFor run out silently.
                throw new AssertionError(msg);
            }
        });
        waitFor(() -> signedIn[0]);
        Application app = RuntimeEnvironment.getApplication();
        GrowRouter.openRecord(app, 4100, 69L, null, UrlBuilder.createWithPath("test"), true);
        // openRecord only starts an activity on the application; the started Intent is taken from
        // the shadow and used to build the activity, so the screen gets the router's own extras.
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(DiaperActivity.class, intent).setup().get();
        // The screen counts as ready once the kind 嘘嘘 appears, meaning the backend's kinds arrived
        // and were bound.
        waitFor(() -> AppHost.describe(activity).contains("嘘嘘"));
        ShadowLooper.idleMainLooper();

        // Counting log lines before the click means since() later returns only what the save
        // produced.
        int seen = backend.store().log().size();
        activity.findViewById(R.id.aaf).performClick();
        String saved = "/growup/childGrowthLog/daily/diaper/addOrEditV2 -> 00000";
        waitFor(() -> since(backend, seen).contains(saved));
        assertTrue(AppHost.describe(activity), since(backend, seen).contains(saved));
        waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
    }

    private static List<String> since(BackendServer backend, int seen) {
        List<String> log = backend.store().log();
        return log.subList(seen, log.size());
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls up to 600 times with 25 ms sleeps, about 15 seconds, idling the main looper each
        // round so posted callbacks run. It returns without failing on timeout, so the assertion
        // after each wait must check the condition again.
        for (int i = 0; i < 600 && !condition.call(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
    }
}
