/*
 * Drives the article screens through MotherRouter and ArticleReportActivity.start. Each test signs
 * in a fresh phone and publishes one article with signInAndPublish. It opens a screen and builds
 * the started activity with next. It then polls the screen description, a field, the backend's
 * request log or its report store.
 */
package com.evrodor.module.mother.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.harness.AppHost;
import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.route.MotherRouter;
import com.evrodor.yeemiao.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.Callable;

import server.BackendServer;

/**
 * Articles, reached through MotherRouter: a category's list shows its article, the detail loads it
 * and stores a favourite, a feature opens on the same detail, and a comment report is stored.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleDetailActivityTest {

    /**
     * Returns the id the backend assigns to the published article. The category code is "C" plus
     * the phone, so each test's article sits in its own category; e.g. 13800000167 gives
     * "C13800000167", which the list test opens.
     */
    private static long signInAndPublish(BackendServer backend, String phone, String title) throws Exception {
        AppHost.registerRoutes();
        backend.store().addUser(phone, BackendServer.md5Hex("123456").toUpperCase(), 0);
        boolean[] signedIn = new boolean[1];
        AccountManager.getInstance().loginWithPhone(phone, "123456", new ResultCallback<Void>() {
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
        JsonObject article = new JsonObject();
        article.addProperty("title", title);
        article.addProperty("summary", "About " + title);
        article.addProperty("categoryCode", "C" + phone);
        article.addProperty("detailUrl", backend.baseUrl() + "/app-page/article.html");
        article.addProperty("isComment", 1);
        return backend.library.publishArticle(article);
    }

    /**
     * Must follow a call that started an activity from the application; it builds the given type
     * from the most recent Intent started there.
     */
    private static Activity next(Class<? extends Activity> type) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void categoryListShowsItsArticle() throws Exception {
        BackendServer backend = AppHost.backend();
        signInAndPublish(backend, "13800000167", "Sleep at six months");

        // The category code passed here is the one signInAndPublish built from the same phone.
        MotherRouter.openActivityList(RuntimeEnvironment.getApplication(), "C13800000167", "Sleep", "test", true);
        Activity activity = next(ArticleListActivity.class);
        waitFor(() -> AppHost.describe(activity).contains("Sleep at six months"));

        assertTrue(AppHost.describe(activity), AppHost.describe(activity).contains("Sleep at six months"));
    }

    @Test
    public void detailLoadsTheArticleAndStoresAFavourite() throws Exception {
        BackendServer backend = AppHost.backend();
        long id = signInAndPublish(backend, "13800000168", "First foods");

        MotherRouter.openActivityDetail(RuntimeEnvironment.getApplication(), id, "First foods", UrlBuilder.create());
        Activity activity = next(ArticleDetailActivity.class);
        // the screen ignores the favourite button until its article has loaded
        waitFor(() -> ReflectionHelpers.getField(activity, "article") != null);

        activity.findViewById(R.id.of).performClick();
        // The favourite is confirmed by the backend log entry rather than by any change on screen.
        waitFor(() -> backend.store().log().contains("/mm/api/article/favorite-article -> 00000"));
        assertTrue(backend.store().log().contains("/mm/api/article/favorite-article -> 00000"));
    }

    @Test
    public void featureOpensOnTheArticleDetail() throws Exception {
        BackendServer backend = AppHost.backend();
        long id = signInAndPublish(backend, "13800000169", "Feature: teething");

        MotherRouter.openFeatureDetail(RuntimeEnvironment.getApplication(), id, "Feature: teething", UrlBuilder.create());
        Activity activity = next(FeatureArticleDetailActivity.class);
        waitFor(() -> backend.store().log().contains("/mm/api/article/get-article-detail -> 00000"));

        assertTrue(backend.store().log().contains("/mm/api/article/get-article-detail -> 00000"));
        // The cast succeeds only if FeatureArticleDetailActivity is an ArticleDetailActivity, and
        // getArticleId must return the id given to the router.
        assertEquals(id, ((ArticleDetailActivity) activity).getArticleId());
    }

    @Test
    public void reportingACommentStoresTheReport() throws Exception {
        BackendServer backend = AppHost.backend();
        long id = signInAndPublish(backend, "13800000170", "Bath time");
        // A bare Activity is the launch point, so the report Intent is read from that activity's
        // shadow, not the application's.
        Activity detail = Robolectric.buildActivity(Activity.class).setup().get();

        // Comment id 77 and the text "rude words" are what hasReport later matches.
        ArticleReportActivity.start(detail, id, 77L, "rude words");
        Intent intent = Shadows.shadowOf(detail).getNextStartedActivity();
        Activity report = Robolectric.buildActivity(ArticleReportActivity.class, intent).setup().get();
        RecyclerView reasons = report.findViewById(R.id.a8r);
        // measure(0, 0) passes UNSPECIFIED both ways, and laying out at 480 by 800 builds rows, so
        // getChildAt(0) exists for the first reason to be picked before akj is tapped.
        reasons.measure(0, 0);
        reasons.layout(0, 0, 480, 800);
        reasons.getChildAt(0).performClick();
        report.findViewById(R.id.akj).performClick();
        // Waits until a stored report matches both the comment id and the text passed to start.
        waitFor(() -> !backend.library.reports().isEmpty() && hasReport(backend.library.reports(), 77L));

        assertTrue(hasReport(backend.library.reports(), 77L));
        assertTrue(report.isFinishing());
        // The reply's success toast comes after the report is stored; it is let come now, not
        // during the next test's set-up.
        AppHost.settleEarlierWork();
    }

    /**
     * True only when one report carries both the given comment id and the text passed at start; an
     * empty list gives false.
     */
    private static boolean hasReport(List<JsonObject> reports, long commentId) {
        for (JsonObject r : reports) {
            if (r.get("commentId").getAsLong() == commentId && "rude words".equals(r.get("content").getAsString())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Up to 600 checks 25 ms apart, running main-looper tasks between them; on timeout it returns
     * and the assertion that follows fails.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 600 && !condition.call(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
    }
}
