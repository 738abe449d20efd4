/*
 * Three checks of the inoculation card on the main screen's first tab. With no inoculation
 * recorded, the card must list the birth doses with the child's name and birthday. With the
 * child's clinic running an open queue, it must show the child's ticket and how many people are
 * ahead, then return to the vaccine plan once the queue closes. Its clinic shortcut must show the
 * clinic's service title and start WebActivity with the service's link. Each test builds the main
 * screen from the intent MainRouter started, then polls its description or views while idling the
 * main looper.
 */
package com.evrodor.module.home.ui.inoculation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.evrodor.harness.AppHost;
import com.evrodor.harness.TestAccounts;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.route.MainRouter;
import com.evrodor.module.base.ui.WebActivity;
import com.evrodor.module.child.ChildAccount;
import com.evrodor.module.main.ui.MainActivity;
import com.evrodor.yeemiao.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import server.BackendServer;
import server.Store;

/** The main screen's inoculation tab, reached through MainRouter by a parent with a child, shows the child's next vaccines. */
@RunWith(RobolectricTestRunner.class)
public class InoculationCardTest {

    /** The main screen's replies come back while this test's looper is still there. */
    @After
    public void letTheMainScreensWorkFinish() throws Exception {
        // Runs after each test, so replies to the main screen's requests arrive while this test's
        // looper still exists.
        AppHost.settleEarlierWork();
    }

    @Test
    public void cardShowsTheChildsNextVaccines() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        // The stored password is the MD5 hex of "secret1", the plain password that the login below
        // sends.
        Store.User user = backend.store().addUser("13900000778", BackendServer.md5Hex("secret1"), 0);
        JsonObject child = new JsonObject();
        // 50000 plus the user id gives each user's child a distinct id; the queue test uses the
        // same sum to take the child's ticket.
        child.addProperty("id", 50000 + user.id);
        child.addProperty("userId", user.id);
        child.addProperty("name", "小明");
        child.addProperty("birthday", "2026-06-01");
        child.addProperty("dataType", 1);
        synchronized (backend.store()) {
            user.children.add(child);
        }
        boolean[] done = new boolean[1];
        AccountManager.getInstance().loginWithPhone("13900000778", "secret1", new ResultCallback<Void>() {
            public void onSuccess(int code, Void v, boolean fromCache) {
                done[0] = true;
            }

            public void onFail(int code, String msg) {
                throw new AssertionError(msg);
            }
        });
        // Up to 60 rounds of 100 ms, about 6 seconds; a login that never finishes is not reported
        // here but shows in the final assertion.
        for (int i = 0; i < 60 && !done[0]; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }

        Application app = RuntimeEnvironment.getApplication();
        MainRouter.openMainTab1(app, true);
        Intent started = shadowOf(app).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
        String shown = "";
        // Up to 50 rounds of 100 ms; the loop ends as soon as 卡介苗 appears.
        for (int i = 0; i < 50 && !shown.contains("卡介苗"); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            shown = AppHost.describe(main);
        }
        // No inoculation recorded yet: the next ones are the birth doses, due on the birthday.
        assertTrue(shown, shown.contains("小明") && shown.contains("2026-06-01") && shown.contains("乙肝疫苗") && shown.contains("卡介苗"));
    }

    /** With the queue of the child's clinic open, the card shows the number the child took there; once the queue closes, the plan again. */
    @Test
    public void cardShowsTheClinicTicketWhileTheQueueIsOpen() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        JsonObject clinic = new JsonObject();
        clinic.addProperty("name", "Birch Clinic");
        JsonObject setting = new JsonObject();
        // isOpenQueue 1 in the clinic's setting means the queue is open when the card first asks.
        setting.addProperty("isOpenQueue", 1);
        clinic.add("setting", setting);
        long clinicId = backend.hospitals.addHospital(clinic);
        Store.User user = backend.store().addUser("13900000779", BackendServer.md5Hex("123456").toUpperCase(), 0);
        JsonObject child = new JsonObject();
        child.addProperty("id", 50000 + user.id);
        child.addProperty("name", "小明");
        child.addProperty("birthday", "2026-06-01");
        child.addProperty("hospitalId", clinicId);
        synchronized (backend.store()) {
            user.children.add(child);
        }
        boolean[] done = new boolean[1];
        AccountManager.getInstance().loginWithPhone("13900000779", "123456", new ResultCallback<Void>() {
            public void onSuccess(int code, Void v, boolean fromCache) {
                done[0] = true;
            }

            public void onFail(int code, String msg) {
                throw new AssertionError(msg);
            }
        });
        TestAccounts.waitFor(() -> done[0]);
        // A ticket for id 1 is taken first, so the child's ticket is the second: the card should
        // show 002 with 前面还有1人, one person ahead.
        backend.hospitals.queueTicketTaken(clinicId, 1L);
        backend.hospitals.queueTicketTaken(clinicId, 50000 + user.id);

        Application app = RuntimeEnvironment.getApplication();
        MainRouter.openMainTab1(app, true);
        Intent started = shadowOf(app).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
        // Waits for 等待叫号, which shows that the ticket view has replaced the plan.
        TestAccounts.waitFor(() -> AppHost.describe(main).contains("等待叫号"));
        String shown = AppHost.describe(main);
        assertTrue(shown, shown.contains("002") && shown.contains("前面还有1人"));

        // Closing the queue changes the same setting object that clinic holds; the clinic is then
        // added again with its id set, and the test relies on this replacing the stored entry.
        setting.addProperty("isOpenQueue", 0);
        clinic.addProperty("id", clinicId);
        backend.hospitals.addHospital(clinic);
        // the card asks for the ticket every 5 s
        TestAccounts.waitFor(() -> {
            // Each poll advances the clock by one second, so the card's 5-second ticket request
            // runs within a few polls.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return !AppHost.describe(main).contains("等待叫号");
        });
        shown = AppHost.describe(main);
        assertFalse(shown, shown.contains("等待叫号"));
        // Once the ticket view is gone, the plan's 卡介苗 must be shown again.
        assertTrue(shown, shown.contains("卡介苗"));
    }

    /** The card's clinic shortcut shows the title of the clinic's service and opens its page. */
    @Test
    public void clinicShortcutOpensTheClinicsService() throws Exception {
        BackendServer backend = AppHost.backend();
        JsonObject service = new JsonObject();
        service.addProperty("title", "门诊预检");
        service.addProperty("linkUrl", "https://pov.example/precheck");
        JsonObject clinic = new JsonObject();
        clinic.addProperty("name", "Birch Clinic");
        clinic.add("services", new JsonArray());
        clinic.getAsJsonArray("services").add(service);
        long clinicId = backend.hospitals.addHospital(clinic);
        // The child account is built locally and tied to the clinic by vaccinatedAt; this test
        // signs in through no backend login.
        ChildAccount account = new ChildAccount("小明", "2026-06-01");
        account.vaccinatedAt(clinicId);

        Application app = RuntimeEnvironment.getApplication();
        MainRouter.openMainTab1(app, true);
        Activity main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // the card counts as shown 120 ms after it is laid out in the list
        TextView shortcut = main.findViewById(R.id.akf);
        TestAccounts.waitFor(() -> {
            // Each poll advances 200 ms, more than the 120 ms after which the card counts as
            // shown, so every poll lets it load the service title.
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            return "门诊预检".contentEquals(shortcut.getText());
        });
        assertEquals("门诊预检", shortcut.getText().toString());
        // Clicking a_i must start WebActivity with the service's linkUrl as EXTRA_URL.
        main.findViewById(R.id.a_i).performClick();
        assertEquals("https://pov.example/precheck", shadowOf(app).getNextStartedActivity().getStringExtra(WebActivity.EXTRA_URL));
    }
}
