/*
 * Signs in against the in-process backend and then checks the tip text on the main screen. The
 * backend store gets a user with one child whose birthday is tomorrow. The phone login runs
 * asynchronously and is awaited through a flag. A second wait then holds until the synced child
 * has vaccine records. Only after both waits is the main tab opened through MainRouter, and the
 * activity is built from the Intent that call started.
 */
package com.evrodor.module.home.ui.inoculation.tip;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.evrodor.harness.AppHost;
import com.evrodor.harness.TestAccounts;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.route.MainRouter;
import com.google.gson.JsonObject;
import com.evrodor.yeemiao.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import server.BackendServer;
import server.Store;

/**
 * The inoculation tab's tip line, on the main screen reached through MainRouter: for a child whose
 * next vaccines (the birth doses) are due tomorrow it counts down "1 day left".
 */
@RunWith(RobolectricTestRunner.class)
public class HomeChildInoculationTipViewTest {

    @Test
    public void tipCountsDownToTomorrowsVaccination() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        // Tomorrow is now plus exactly 24 hours, formatted as a date, so the birthday falls one
        // calendar day ahead and the expected countdown is 1.
        String tomorrow = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(System.currentTimeMillis() + 24L * 3600 * 1000));
        // The stored password is the uppercase MD5 hex of the plain password that the login below
        // sends, so the two must agree for the login to succeed.
        Store.User user = backend.store().addUser("13915160043", BackendServer.md5Hex("123456").toUpperCase(), 0);
        JsonObject child = new JsonObject();
        child.addProperty("id", 915163L);
        child.addProperty("name", "小雨");
        child.addProperty("birthday", tomorrow);
        child.addProperty("dataType", 1);
        // Appends under the store's monitor, so the change does not interleave with other code
        // that synchronizes on the same store.
        synchronized (backend.store()) {
            user.children.add(child);
        }
        // A one-element array lets the anonymous callback set a flag that the waiting lambda can
        // read, because captured locals must be effectively final.
        boolean[] done = new boolean[1];
        AccountManager.getInstance().loginWithPhone("13915160043", "123456", new ResultCallback<Void>() {
            @Override
            public void onSuccess(int code, Void data, boolean fromCache) {
                done[0] = true;
            }

            @Override
            public void onFail(int code, String msg) {
                // A failed login throws straight out of the callback, so the test fails rather
                // than waiting on a flag that is never set.
                throw new AssertionError(msg);
            }
        });
        TestAccounts.waitFor(() -> done[0]);
        // the tip is decided when the child's card shows, from the records that the sign-in's sync brings
        TestAccounts.waitFor(() -> AccountManager.getInstance().getUser().getChild(915163L).hasVaccine());

        Application app = RuntimeEnvironment.getApplication();
        MainRouter.openMainTab1(app, true);
        // openMainTab1 only starts an Intent on the application; the shadow hands that Intent back
        // so the activity can be built from it, with its class resolved by name from the
        // component.
        Intent started = Shadows.shadowOf(app).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
        // The card renders asynchronously, so the test waits for the text first; the assertion
        // then repeats the check with the screen dump as its message.
        TestAccounts.waitFor(() -> AppHost.describe(main).contains("还有 1 天就要接种了"));
        String shown = AppHost.describe(main);
        assertTrue(shown, shown.contains("还有 1 天就要接种了"));
        // The view must also be shown on screen, not merely present in the layout.
        assertTrue(main.findViewById(R.id.rk).isShown());
    }
}
