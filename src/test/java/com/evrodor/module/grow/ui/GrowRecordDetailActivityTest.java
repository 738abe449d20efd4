/*
 * Drives a growth moment's detail screen against the in-process backend. A user with one child is
 * stored and signed in, a moment is added through GrowService, and the detail activity is built
 * from the intent the router started. The test then clicks delete, confirms in the dialog, and
 * checks the backend's request log and that the activity finishes. Every asynchronous step is
 * followed by waitFor, which pumps the main looper so callbacks posted there can run. The log size
 * is noted before the delete so that only the requests made after it are searched.
 */
package com.evrodor.module.grow.ui;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.alibaba.android.arouter.launcher.ARouter;
import com.evrodor.harness.AppHost;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.alarm.week.GrowService;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.vo.GrowMomentRecord;
import com.evrodor.module.base.model.vo.ImageResource;
import com.evrodor.yeemiao.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import server.BackendServer;
import server.Store;

/** A growth moment's detail (route /grow/activity/memorabilia/detail) shows it; delete removes it. */
@RunWith(RobolectricTestRunner.class)
public class GrowRecordDetailActivityTest {

    @Test
    public void detailShowsTheMomentAndDeletesIt() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        // The stored password is the upper-case MD5 hex of the same text loginWithPhone sends
        // below, so the login matches it.
        Store.User user = backend.store().addUser("13800000073", BackendServer.md5Hex("123456").toUpperCase(), 0);
        JsonObject child = new JsonObject();
        child.addProperty("id", 73);
        child.addProperty("name", "Bao");
        child.addProperty("gender", 1);
        child.addProperty("birthday", "2026-01-01 00:00:00");
        // The child is attached before signing in so the account carries it when the login
        // completes.
        user.children.add(child);
        // A one-element array lets the anonymous callback set a flag the method can read, and
        // onFail throws so a refused login surfaces as an error.
        boolean[] signedIn = new boolean[1];
        AccountManager.getInstance().loginWithPhone("13800000073", "123456", new ResultCallback<Void>() {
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
        GrowMomentRecord[] moment = new GrowMomentRecord[1];
        GrowService.getInstance().addGrowMoment(73L, "mum", "first tooth", "2026-06-01 10:00:00", null, null, 0, 0, null, null,
                new ArrayList<ImageResource>(), new ResultCallback<GrowMomentRecord>() {
                    @Override
                    public void onSuccess(int code, GrowMomentRecord data, boolean fromCache) {
                        moment[0] = data;
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        throw new AssertionError(msg);
                    }
                });
        waitFor(() -> moment[0] != null);
        Application app = RuntimeEnvironment.getApplication();

        ARouter.getInstance().build("/grow/activity/memorabilia/detail").withLong("childId", moment[0].id).navigation(app);
        // Robolectric's application only records the intent the router started; the activity is
        // built from it and taken through create, start and resume.
        Activity activity = Robolectric.buildActivity(GrowRecordDetailActivity.class, Shadows.shadowOf(app).getNextStartedActivity()).setup().get();
        waitFor(() -> AppHost.describe(activity).contains("first tooth"));
        assertTrue(AppHost.describe(activity), AppHost.describe(activity).contains("first tooth"));

        // Log entries before this index come from the login and the add call; since() looks only
        // past them.
        int seen = backend.store().log().size();
        activity.findViewById(R.id.memorabilia_detail_delete).performClick();
        ShadowLooper.idleMainLooper();
        View confirm = AppHost.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除");
        // The matched text view may not carry the click listener itself, so the loop climbs
        // parents until it reaches one that does.
        while (!confirm.hasOnClickListeners()) {
            confirm = (View) confirm.getParent();
        }
        confirm.performClick();
        // Log lines pair the request path with the result code the backend returned.
        String deleted = "/growup/childGrowthLog/memorabilia/deleted -> 00000";
        waitFor(() -> since(backend, seen).contains(deleted));
        assertTrue(since(backend, seen).contains(deleted));
        waitFor(activity::isFinishing);
        assertTrue(activity.isFinishing());
    }

    /**
     * Returns a subList view of the live log past the first seen entries; it is rebuilt on each
     * call, so every poll in waitFor sees new lines.
     */
    private static List<String> since(BackendServer backend, int seen) {
        List<String> log = backend.store().log();
        return log.subList(seen, log.size());
    }

    /**
     * Polls up to 600 times, 25 ms apart (about 15 s), idling the main looper each round; it
     * returns quietly on timeout, so the assertion that follows reports the failure.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 600 && !condition.call(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
    }
}
