/*
 * Checks that an article favoured on its detail screen is listed in the favourites fragment and
 * reopens from there. The test signs in and publishes an article, opens the article's detail, taps
 * the favourite button and waits for the backend log to record it. It then takes the fragment from
 * MotherRouter.openFavoriteArticleFragment and hosts it in a bare FragmentActivity. Finally it
 * taps the listed row and checks the started Intent.
 */
package com.evrodor.module.mother.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.evrodor.harness.AppHost;
import com.evrodor.harness.TestAccounts;
import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.module.base.route.MotherRouter;
import com.evrodor.yeemiao.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import server.BackendServer;

/**
 * The favourites' article tab, the fragment MotherRouter's favourite-article route makes: an
 * article favoured on its detail is listed there, and its row opens the article again.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoriteArticleFragmentTest {

    @Test
    public void favouredArticleIsListedAndOpensItsDetail() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        TestAccounts.signIn(backend, "13800000901", 901);
        JsonObject article = new JsonObject();
        article.addProperty("title", "Bath time tips");
        article.addProperty("summary", "Warm water, short baths");
        article.addProperty("categoryCode", "C901");
        article.addProperty("detailUrl", backend.baseUrl() + "/app-page/article.html");
        long id = backend.library.publishArticle(article);

        Application app = RuntimeEnvironment.getApplication();
        MotherRouter.openActivityDetail(app, id, "Bath time tips", UrlBuilder.create());
        Activity detail = Robolectric.buildActivity(ArticleDetailActivity.class, Shadows.shadowOf(app).getNextStartedActivity()).setup().get();
        // The favourite tap is made only after the detail's article field is set, since the click
        // is taken only once the article has loaded.
        TestAccounts.waitFor(() -> ReflectionHelpers.getField(detail, "article") != null);
        detail.findViewById(R.id.of).performClick();
        TestAccounts.waitFor(() -> backend.store().log().contains("/mm/api/article/favorite-article -> 00000"));

        // This route returns a Fragment rather than starting an activity, so the test has to host
        // it.
        Fragment fragment = MotherRouter.openFavoriteArticleFragment(app);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once, so its views exist before polling starts.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        TestAccounts.waitFor(() -> AppHost.describe(host).contains("Bath time tips"));
        assertTrue(AppHost.describe(host), AppHost.describe(host).contains("Bath time tips"));

        ((View) host.findViewById(R.id.tv_title).getParent()).performClick();
        Intent opened = Shadows.shadowOf(host).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), opened.getComponent().getClassName());
        // The default of -1 makes a missing id extra fail the comparison.
        assertEquals(id, opened.getLongExtra("id", -1));
    }
}
