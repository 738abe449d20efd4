/*
 * Signs in by writing a fresh store user's id and session token straight into AccountManager. It
 * seeds one section, clears the cached section table, then builds whichever activity FindRouter
 * starts. The test polls that activity's described view tree for the section name, sleeping and
 * idling the main looper between polls so that background responses get posted and shown.
 */
package com.evrodor.module.find.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.evrodor.harness.AppHost;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.route.FindRouter;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.evrodor.module.base.model.db.DBFactory;

import server.BackendServer;
import server.Store;

/** The find screen, opened through FindRouter, shows the article sections the backend serves as its tabs. */
@RunWith(RobolectricTestRunner.class)
public class FindActivityTest {

    @Test
    public void findScreenShowsTheSectionsAsTabs() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        // The phone number is 139 followed by nine digits. nanoTime's remainder below 100000000,
        // plus 100000000, falls between 100000000 and 199999999; a remainder of 12345, for
        // example, gives 139100012345. A new user is made each run.
        Store.User user = backend.store().addUser("139" + (System.nanoTime() % 100000000L + 100000000L), null, 0);
        AccountManager.getInstance().getUser().storeUserId(user.id);
        AccountManager.getInstance().getUser().storeToken(backend.store().openSession(user.id).token);
        JsonObject section = new JsonObject();
        section.addProperty("name", "秋冬季节预防流感");
        section.addProperty("type", 1);
        section.addProperty("sort", 1);
        section.addProperty("feedValue", "flu");
        // the first launch: the screen shows its cached tabs, if any, and only stores the server's list
        DBFactory.sharedSessions().getDBSectionDao().deleteAll();
        backend.library.addSection(section);

        Application app = RuntimeEnvironment.getApplication();
        FindRouter.openFind(app, null, null, true);
        Intent started = shadowOf(app).getNextStartedActivity();
        // The started class is loaded by name, so the test follows whichever activity the router
        // picks.
        Activity find = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();

        String shown = "";
        // At most 50 rounds of 100 ms, about five seconds. The loop stops as soon as the name
        // appears, and the assert reports the last description.
        for (int i = 0; i < 50 && !shown.contains("秋冬季节预防流感"); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            shown = AppHost.describe(find);
        }
        assertTrue(shown, shown.contains("秋冬季节预防流感"));
    }
}
