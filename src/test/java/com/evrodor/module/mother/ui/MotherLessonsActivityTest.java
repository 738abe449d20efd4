/*
 * Drives MotherLessonsActivity end to end: each test publishes a section (the second also
 * categories and articles) to the backend from AppHost.backend(), clears the locally stored
 * sections, opens the home through MotherRouter and builds the activity from the intent that call
 * started. Both tests then poll with waitFor until the asynchronously loaded data reaches the
 * views, reading the tabs from the ViewPager found as R.id.aox and the article list from the
 * fragment of its current page.
 */
package com.evrodor.module.mother.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.evrodor.common.adapter.FragmentTabAdapter;
import com.evrodor.harness.AppHost;
import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.module.base.model.db.DBFactory;
import com.evrodor.module.base.model.vo.Article;
import com.evrodor.module.base.route.MotherRouter;
import com.evrodor.yeemiao.R;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import server.BackendServer;

/** The mother lessons home, reached through MotherRouter, shows the published sections as its tabs. */
@RunWith(RobolectricTestRunner.class)
public class MotherLessonsActivityTest {

    @Test
    public void homeShowsThePublishedSections() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        JsonObject section = new JsonObject();
        section.addProperty("name", "Parenting notes");
        section.addProperty("type", 1);
        section.addProperty("feedValue", "CMH1");
        section.addProperty("sort", 1);
        backend.library.addSection(section);

        // the home shows the sections it stored at its last start first: a fresh start has none
        DBFactory.sharedSessions().getDBSectionDao().deleteAll();
        Application app = RuntimeEnvironment.getApplication();
        MotherRouter.openMotherHome(app, UrlBuilder.create(), true);
        // getNextStartedActivity takes the intent MotherRouter queued on the application;
        // Robolectric does not launch it, so the activity is built from it by hand.
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        Activity home = Robolectric.buildActivity(MotherLessonsActivity.class, intent).setup().get();
        // waitFor returns quietly on timeout, so the assertTrue below is what fails, with the
        // activity's description as its message.
        waitFor(() -> AppHost.describe(home).contains("Parenting notes"));
        assertTrue(AppHost.describe(home), AppHost.describe(home).contains("Parenting notes"));

        ViewPager pager = home.findViewById(R.id.aox);
        boolean tab = false;
        // getPageTitle returns a CharSequence, hence contentEquals; the |= keeps the flag set once
        // any page matches, so the tab may sit at any position.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            tab |= "Parenting notes".contentEquals(pager.getAdapter().getPageTitle(i));
        }
        assertTrue(tab);
    }

    /**
     * Opened with a type naming one of the section's categories, the section's list shows that
     * category's articles, not the whole section's.
     */
    @Test
    public void aTypeOpensTheSectionOnThatCategory() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        JsonObject section = new JsonObject();
        section.addProperty("name", "Feeding notes");
        section.addProperty("type", 1);
        section.addProperty("feedValue", "CMH7");
        section.addProperty("sort", 1);
        backend.library.addSection(section);
        // Two categories under the section's feedValue CMH7, coded CMH7-Milk and CMH7-Solids, each
        // with one article, so a list showing the whole section would hold two titles and fail the
        // single-title check.
        for (String name : new String[]{"Milk", "Solids"}) {
            JsonObject category = new JsonObject();
            category.addProperty("name", name);
            category.addProperty("code", "CMH7-" + name);
            category.addProperty("parent", "CMH7");
            backend.library.addCategory(category);
            JsonObject article = new JsonObject();
            article.addProperty("title", name + " at six months");
            article.addProperty("categoryCode", "CMH7-" + name);
            article.addProperty("detailUrl", backend.baseUrl() + "/app-page/article.html");
            backend.library.publishArticle(article);
        }

        DBFactory.sharedSessions().getDBSectionDao().deleteAll();
        Application app = RuntimeEnvironment.getApplication();
        // Opens on the section "Feeding notes" with the type "Solids"; only the Solids article is
        // expected in its list.
        MotherRouter.openMotherHome(app, "Feeding notes", "Solids", UrlBuilder.create(), true);
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        Activity home = Robolectric.buildActivity(MotherLessonsActivity.class, intent).setup().get();
        ViewPager pager = home.findViewById(R.id.aox);
        // The current page must first be the named section's tab; only then is the fragment at
        // that position the one whose list is checked.
        waitFor(() -> "Feeding notes".contentEquals(String.valueOf(pager.getAdapter().getPageTitle(pager.getCurrentItem()))));
        Fragment list = ((FragmentTabAdapter) pager.getAdapter()).getFragmentAt(pager.getCurrentItem());
        waitFor(() -> titles(list).equals(Collections.singletonList("Solids at six months")));

        assertEquals(Collections.singletonList("Solids at six months"), titles(list));
    }

    @After
    public void settle() throws Exception {
        AppHost.settleEarlierWork();
    }

    /**
     * Reads the fragment's private field adapter and that adapter's field items by reflection,
     * casting each item to Article; a null fragment gives an empty list, so waitFor keeps polling.
     */
    private static List<String> titles(Fragment list) {
        List<String> titles = new ArrayList<>();
        if (list != null) {
            for (Object item : (List<?>) ReflectionHelpers.getField(ReflectionHelpers.getField(list, "adapter"), "items")) {
                titles.add(((Article) item).getTitle());
            }
        }
        return titles;
    }

    /**
     * Tries at most 600 times, sleeping 25 ms and idling the main looper between tries, so it
     * gives up after about 600 × 25 ms = 15 s of sleep; it never throws on timeout, leaving the
     * failure to the caller's assertion.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 600 && !condition.call(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
    }
}
