package com.evrodor.module.home.ui.inoculation;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.evrodor.harness.AppHost;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.route.MainRouter;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.BackendServer;
import server.Store;

/** The main screen's inoculation tab, reached through MainRouter by a parent with a child, shows the child's next vaccines. */
@RunWith(RobolectricTestRunner.class)
public class InoculationCardTest {

    @Test
    public void cardShowsTheChildsNextVaccines() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        Store.User user = backend.store().addUser("13900000778", BackendServer.md5Hex("secret1"), 0);
        JsonObject child = new JsonObject();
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
        for (int i = 0; i < 60 && !done[0]; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }

        Application app = RuntimeEnvironment.getApplication();
        MainRouter.openMainTab1(app, true);
        Intent started = shadowOf(app).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
        String shown = "";
        for (int i = 0; i < 50 && !shown.contains("卡介苗"); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            shown = AppHost.describe(main);
        }
        // No inoculation recorded yet: the next ones are the birth doses, due on the birthday.
        assertTrue(shown, shown.contains("小明") && shown.contains("2026-06-01") && shown.contains("乙肝疫苗") && shown.contains("卡介苗"));
    }
}
