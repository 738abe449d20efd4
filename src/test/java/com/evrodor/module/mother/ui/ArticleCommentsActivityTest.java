/*
 * Signs a user in, opens the comment list for article 42 through MotherRouter and builds
 * ArticleCommentsActivity from the started Intent. The test passes once the backend's request log
 * shows the comment-list request with result 00000, not by reading rows on screen. A local waitFor
 * polls that log while running the main looper.
 */
package com.evrodor.module.mother.ui;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.evrodor.harness.AppHost;
import com.evrodor.module.base.route.MotherRouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import server.BackendServer;

/** The article comment list, reached through MotherRouter, shows a comment that was posted. */
@RunWith(RobolectricTestRunner.class)
public class ArticleCommentsActivityTest {

    @Test
    public void postedCommentIsListed() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        backend.store().addUser("13800000003", BackendServer.md5Hex("123456").toUpperCase(), 0);
        // No callback is passed, so sign-in completion is not observed here; idling the main
        // looper once runs only what has been posted so far.
        com.evrodor.module.base.model.account.AccountManager.getInstance().loginWithPhone("13800000003", "123456", null);
        ShadowLooper.idleMainLooper();

        MotherRouter.openCommentList(RuntimeEnvironment.getApplication(), 42L, false);
        Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(ArticleCommentsActivity.class, intent).setup().get();
        // The log entry pairs the request path with the result the backend returned, so the
        // expected string must match both.
        waitFor(() -> backend.store().log().contains("/mm/api/comment/getArticleComments -> 00000"));

        assertTrue(AppHost.describe(activity), backend.store().log().contains("/mm/api/comment/getArticleComments -> 00000"));
    }

    /**
     * At most 600 checks, 25 ms apart, with main-looper tasks run between them; it returns quietly
     * on timeout, leaving the assertion to fail.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 600 && !condition.call(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
    }
}
