/*
 * Robolectric tests for the growth record page. Each test opens it the same way: it adds a user
 * with child 61 to the backend's store, logs in, routes to record type 5000 through GrowRouter and
 * builds the activity from the intent the router started. The tests then fill the form's fields
 * and tap save. They judge the outcome by the backend log lines written after a mark and by the
 * latest toast. The local waitFor polls, idling the main looper between checks.
 */
package com.evrodor.module.grow.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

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
 * The weight/height/head record page (GrowRouter.RECORD_5000), reached as the growth chart's add
 * button opens it: a filled form is saved to the backend; a height below 40 cm is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class GrowthRecordActivityTest {

    /**
     * The exact log line the backend writes for a saved record; tests check for its presence or
     * absence after their mark.
     */
    private static final String SAVE = "/growup/childGrowthLog/daily/heightWeightHead/addOrEditV2 -> 00000";

    private Activity open(BackendServer backend, String mobile) throws Exception {
        AppHost.registerRoutes();
        // The stored password is the upper-case MD5 hex of 123456, the same plain password
        // loginWithPhone is given below.
        Store.User user = backend.store().addUser(mobile, BackendServer.md5Hex("123456").toUpperCase(), 0);
        JsonObject child = new JsonObject();
        child.addProperty("id", 61);
        child.addProperty("name", "Bao");
        child.addProperty("gender", 1);
        child.addProperty("birthday", "2026-01-01 00:00:00");
        user.children.add(child);
        // A one-element array lets the anonymous callback set a flag that the lambda below can
        // read, since captured locals must be effectively final.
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
        // waitFor returns without failing if the flag never turns true, so the code after it would
        // then run without a login.
        waitFor(() -> signedIn[0]);
        Application app = RuntimeEnvironment.getApplication();
        GrowRouter.openRecord(app, 5000, 61L, null, UrlBuilder.createWithPath("test"), true);
        // getNextStartedActivity hands back the intent openRecord started; setup then runs the
        // activity's create, start and resume with it.
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(GrowthRecordActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void filledFormIsSaved() throws Exception {
        BackendServer backend = AppHost.backend();
        Activity activity = open(backend, "13800000061");
        // The mark is taken after open, so since ignores the login and page-load lines already in
        // the log.
        int seen = backend.store().log().size();
        ((EditText) activity.findViewById(R.id.ml)).setText("8.5");
        ((EditText) activity.findViewById(R.id.mg)).setText("70.5");
        ((EditText) activity.findViewById(R.id.mf)).setText("44");
        activity.findViewById(R.id.aaf).performClick();
        waitFor(() -> since(backend, seen).contains(SAVE));

        assertTrue(AppHost.describe(activity), since(backend, seen).contains(SAVE));
        // The toast comes after the save response, so it is awaited separately from the log line.
        waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void heightBelowFortyIsRefused() throws Exception {
        BackendServer backend = AppHost.backend();
        Activity activity = open(backend, "13800000062");
        int seen = backend.store().log().size();
        ((EditText) activity.findViewById(R.id.mg)).setText("30");
        activity.findViewById(R.id.aaf).performClick();
        // One idle is enough here: a height of 30 is refused locally with the av message formatted
        // with 40, and no save line appears.
        ShadowLooper.idleMainLooper();

        assertEquals(activity.getString(R.string.av, 40), ShadowToast.getTextOfLatestToast());
        assertFalse(since(backend, seen).contains(SAVE));
    }

    @Test
    public void digitPastTheOneDecimalKeepsTheZeroDecimal() throws Exception {
        Activity activity = open(AppHost.backend(), "13800000063");
        EditText weight = activity.findViewById(R.id.ml);
        // After 8.0 the field already holds one decimal, so the appended 5 is dropped and the text
        // stays 8.0 with its zero kept.
        weight.append("8.0");
        weight.append("5");

        assertEquals("8.0", weight.getText().toString());
    }

    /**
     * Returns the log lines from index seen to the end; seen must not exceed the log's current
     * size.
     */
    private static List<String> since(BackendServer backend, int seen) {
        List<String> log = backend.store().log();
        return log.subList(seen, log.size());
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Checks up to 600 times, sleeping 25 ms and idling the main looper between checks so
        // posted callbacks run. It never fails by itself, so callers assert afterwards.
        for (int i = 0; i < 600 && !condition.call(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
    }
}
