/*
 * Tests the reminder editor against the in-process backend. openEditor stores a user with a hashed
 * password, signs in through loginWithPhone, builds the alarm list and launches the editor from it
 * with no existing reminder. Each test clicks the clickable ancestor of the 保存 label and judges
 * saving by whether SAVED appears in the store log after a mark. A fresh list screen must then
 * show the saved reminder.
 */
package com.evrodor.module.grow.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import org.robolectric.RuntimeEnvironment;

import com.evrodor.harness.AppHost;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.yeemiao.R;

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

/**
 * Reminders, from the record screens' alarm list: a new interval reminder is saved and listed; one
 * without content is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmClockTest {

    /**
     * The log entry for the reminder addOrEdit path with the 00000 suffix. Tests look for it only
     * among entries after their own mark.
     */
    private static final String SAVED = "/growup/childGrowthLog/clock/remind/addOrEdit -> 00000";

    private Activity openEditor(BackendServer backend, String mobile) throws Exception {
        AppHost.registerRoutes();
        // The stored password is the upper-case MD5 hex of "123456", paired with the plain
        // "123456" given to loginWithPhone below.
        backend.store().addUser(mobile, BackendServer.md5Hex("123456").toUpperCase(), 0);
        boolean[] signedIn = new boolean[1];
        AccountManager.getInstance().loginWithPhone(mobile, "123456", new ResultCallback<Void>() {
            @Override
            public void onSuccess(int code, Void data, boolean fromCache) {
                signedIn[0] = true;
            }

            @Override
            public void onFail(int code, String msg) {
                // A failed login becomes an AssertionError thrown from the callback, instead of
                // being left for waitFor to run out.
                throw new AssertionError(msg);
            }
        });
        waitFor(() -> signedIn[0]);
        Activity list = Robolectric.buildActivity(AlarmClockListActivity.class).setup().get();
        // Passing null opens the editor with no existing reminder; the started intent is taken off
        // the list's shadow.
        EditAlarmClockActivity.launch(list, null);
        Intent intent = Shadows.shadowOf(list).getNextStartedActivity();
        return Robolectric.buildActivity(EditAlarmClockActivity.class, intent).setup().get();
    }

    @Test
    public void intervalReminderIsSavedAndListed() throws Exception {
        BackendServer backend = AppHost.backend();
        Activity editor = openEditor(backend, "13800000067");
        int seen = backend.store().log().size();
        ((EditText) editor.findViewById(R.id.alarm_clock_content)).setText("feed the baby");
        ((RadioGroup) editor.findViewById(R.id.alarm_clock_mode)).check(R.id.alarm_clock_mode_interval);
        clickable(AppHost.withText(editor.getWindow().getDecorView(), "保存")).performClick();
        // The save reaches the backend asynchronously. The test first waits for the log entry,
        // then for the editor to finish.
        waitFor(() -> since(backend, seen).contains(SAVED));
        assertTrue(since(backend, seen).contains(SAVED));
        waitFor(editor::isFinishing);
        assertTrue(editor.isFinishing());

        // A new list activity loads the reminders again, so it must include the saved content.
        Activity list = Robolectric.buildActivity(AlarmClockListActivity.class).setup().get();
        waitFor(() -> AppHost.describe(list).contains("feed the baby"));
        assertTrue(AppHost.describe(list), AppHost.describe(list).contains("feed the baby"));
    }

    @Test
    public void reminderWithoutContentIsRefused() throws Exception {
        BackendServer backend = AppHost.backend();
        Activity editor = openEditor(backend, "13800000068");
        int seen = backend.store().log().size();
        // No content has been typed, so the save must be refused.
        clickable(AppHost.withText(editor.getWindow().getDecorView(), "保存")).performClick();
        // Idling once runs any work the click posted to the main looper before the toast and log
        // are checked.
        ShadowLooper.idleMainLooper();

        assertEquals("请输入提醒内容", ShadowToast.getTextOfLatestToast());
        assertFalse(since(backend, seen).contains(SAVED));
        assertFalse(editor.isFinishing());
    }

    /** the view itself or the nearest parent that takes the click (an action-bar button holds its text) */
    private static View clickable(View view) {
        // Stops at the first view with a listener. If none is found, it stops at the top View,
        // whose parent is not a View, and returns that.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static List<String> since(BackendServer backend, int seen) {
        List<String> log = backend.store().log();
        return log.subList(seen, log.size());
    }

    /**
     * Up to 600 rounds of 25 ms, about 15 seconds, idling the main looper each round. It returns
     * silently when time runs out, which is why callers assert the condition again.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 600 && !condition.call(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
    }
}
