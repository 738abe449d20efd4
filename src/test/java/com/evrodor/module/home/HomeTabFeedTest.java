/*
 * Sets up a signed-in user by writing its id and a backend session token straight into
 * AccountManager. It publishes one content item on the backend's home feed and opens the main
 * screen through MainRouter. It then polls until the item's name appears in the screen's
 * description.
 */
package com.evrodor.module.home;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.evrodor.harness.AppHost;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.route.MainRouter;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.BackendServer;
import server.Store;

/** The home tab, reached through MainRouter by a signed-in user, lists the feed that the backend serves. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabFeedTest {

    @Test
    public void homeTabShowsTheFeed() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        Store.User user = backend.store().addUser("13900000003", null, 0);
        // an earlier test's account (and its children) stays in the app's singleton
        AccountManager.getInstance().logoutUser();
        // No login request is made; the stored id and the token of a session opened on the backend
        // stand for a signed-in user.
        AccountManager.getInstance().getUser().storeUserId(user.id);
        AccountManager.getInstance().getUser().storeToken(backend.store().openSession(user.id).token);
        JsonObject content = new JsonObject();
        content.addProperty("contentName", "接种前须知");
        content.addProperty("contentType", 1);
        backend.home.publish(content);

        Application app = RuntimeEnvironment.getApplication();
        MainRouter.openMainClearStack(app, true);
        Intent started = shadowOf(app).getNextStartedActivity();
        // The activity class is taken from the started intent's component, so the test builds
        // whatever screen the router chose.
        Activity main = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();

        String shown = "";
        // Polls up to 150 times at 100 ms, about 15 seconds, idling the main looper each round.
        for (int i = 0; i < 150 && !shown.contains("接种前须知"); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            shown = AppHost.describe(main);
        }
        // On timeout the last description is the failure message.
        assertTrue(shown, shown.contains("接种前须知"));
    }
}
