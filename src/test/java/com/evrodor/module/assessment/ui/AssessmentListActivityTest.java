/*
 * Checks that the assessments list shows a project the backend publishes, and that tapping it
 * routes to that project's detail. The test registers the user directly in the backend store and
 * signs in through AccountManager.loginWithPhone. It waits on the callback flag before opening the
 * list. Its own waitFor polls up to 600 times, 25 ms apart, idling the main looper each pass so
 * queued callbacks and UI updates run.
 */
package com.evrodor.module.assessment.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.evrodor.harness.AppHost;
import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.route.AssessmentRouter;
import com.evrodor.yeemiao.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import server.BackendServer;

/** The assessments list (AssessmentRouter.openList) shows the published projects; one opens its detail. */
@RunWith(RobolectricTestRunner.class)
public class AssessmentListActivityTest {

    @Test
    public void listShowsPublishedProjects() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        // The store holds the upper-case hex MD5 of the password, while loginWithPhone is given
        // the plain text, so sign-in succeeds only if the login path hashes it to the same form.
        backend.store().addUser("13800000070", BackendServer.md5Hex("123456").toUpperCase(), 0);
        JsonObject project = new JsonObject();
        project.addProperty("id", 70);
        project.addProperty("version", 1);
        project.addProperty("assessType", 1);
        project.addProperty("title", "Language at one year");
        project.addProperty("coverImg", "https://img.example/language.png");
        project.add("questions", new JsonArray());
        backend.assessments().addProject(project);
        boolean[] signedIn = new boolean[1];
        AccountManager.getInstance().loginWithPhone("13800000070", "123456", new ResultCallback<Void>() {
            @Override
            public void onSuccess(int code, Void data, boolean fromCache) {
                signedIn[0] = true;
            }

            @Override
            public void onFail(int code, String msg) {
                throw new AssertionError(msg);
            }
        });
        // The login result arrives through the callback, so the flag is polled before the list is
        // opened.
        waitFor(() -> signedIn[0]);
        Application app = RuntimeEnvironment.getApplication();

        AssessmentRouter.openList(app, UrlBuilder.createWithPath("test"), true);
        Activity activity = Robolectric.buildActivity(AssessmentListActivity.class, Shadows.shadowOf(app).getNextStartedActivity()).setup().get();
        View[] cover = new View[1];
        // findViewById returns null until the list has bound the project's item, so the lookup of
        // ua is repeated inside the poll.
        waitFor(() -> (cover[0] = activity.findViewById(R.id.ua)) != null);
        assertNotNull(AppHost.describe(activity), cover[0]);

        // the item shows the project's cover; tapping it opens that project's detail
        View item = cover[0];
        // Climbs from the cover through its parents to the first view that owns a click listener,
        // so the tap reaches the handler rather than the image.
        while (!item.hasOnClickListeners()) {
            item = (View) item.getParent();
        }
        item.performClick();
        Intent detail = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(AssessmentDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(70L, detail.getLongExtra("id", -1));
    }

    /**
     * Returns quietly after 600 tries, about 15 s of sleep in all, so the caller's next assertion
     * reports the failure together with the activity's text.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 600 && !condition.call(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
    }
}
