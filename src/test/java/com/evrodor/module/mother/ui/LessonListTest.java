/*
 * Checks the mother home's lesson tab, from backend data through to the web screen. A section of
 * type 4 and one free lesson are added to the backend, the stored sections are cleared, and the
 * home activity is built from the intent the router starts. Once the sections' reply replaces the
 * placeholder page, the tab named after the section is selected. Its list is then laid out by hand
 * and the row showing the lesson's title is clicked. The started WebActivity is built, and its web
 * view must have loaded the course-details URL from the intent. lessonList and row are the lookups
 * for the tab's list and for a row by its text.
 */
package com.evrodor.module.mother.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.evrodor.common.adapter.FragmentTabAdapter;
import com.evrodor.common.widget.list.PtrLazyListView;
import com.evrodor.harness.AppHost;
import com.evrodor.harness.TestAccounts;
import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.module.base.model.db.DBFactory;
import com.evrodor.module.base.route.MotherRouter;
import com.evrodor.module.base.ui.WebActivity;
import com.evrodor.module.base.widget.jsbridge.MWebView;
import com.evrodor.yeemiao.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import server.BackendServer;

/**
 * The mother home's lesson section (section type 4) lists the published lessons; a lesson opens
 * its course page in the app's web screen, which loads that page.
 */
@RunWith(RobolectricTestRunner.class)
public class LessonListTest {

    @Test
    public void lessonTabListsTheLessonAndOpensItsCoursePage() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        JsonObject section = new JsonObject();
        section.addProperty("name", "Lessons");
        section.addProperty("type", 4);
        section.addProperty("sort", 1);
        // The section's name "Lessons" is the tab title the pager is searched for below.
        backend.library.addSection(section);
        JsonObject lesson = new JsonObject();
        lesson.addProperty("title", "Soothing a crying baby");
        lesson.addProperty("code", "LC906");
        lesson.addProperty("price", 0);
        backend.library.publishLesson(lesson);

        // the home shows the sections it stored at its last start first: a fresh start has none
        DBFactory.sharedSessions().getDBSectionDao().deleteAll();
        Application app = RuntimeEnvironment.getApplication();
        MotherRouter.openMotherHome(app, UrlBuilder.create(), true);
        Activity home = Robolectric.buildActivity(MotherLessonsActivity.class, Shadows.shadowOf(app).getNextStartedActivity()).setup().get();
        ViewPager pager = home.findViewById(R.id.aox);
        // the home's placeholder page stands alone until the sections' reply brings the tabs
        TestAccounts.waitFor(() -> pager.getAdapter().getCount() > 1);
        // Every page title is compared and the last match wins. If none matches, the current page
        // stays selected and the list wait below fails.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            if ("Lessons".contentEquals(pager.getAdapter().getPageTitle(i))) {
                pager.setCurrentItem(i, false);
            }
        }
        RecyclerView[] list = new RecyclerView[1];
        // The list is looked up again on each check because the fragment's view may not exist yet.
        // More than one item is required before a row is searched.
        TestAccounts.waitFor(() -> (list[0] = lessonList(pager)) != null && list[0].getAdapter().getItemCount() > 1);
        // the page's placeholder layout gives the pager no height: the list is laid out on its own
        list[0].measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list[0].layout(0, 0, 480, 800);
        // row searches the laid-out list for the row whose text equals the lesson's title.
        View[] row = {row(list[0], "Soothing a crying baby")};
        assertTrue(AppHost.describe(home), row[0] != null);

        row[0].performClick();
        Intent opened = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), opened.getComponent().getClassName());
        String url = opened.getStringExtra(WebActivity.EXTRA_URL);
        // The URL ends with the lesson's code LC906, given at publishing.
        assertTrue(url, url.endsWith("/course-details?code=LC906"));
        WebActivity web = Robolectric.buildActivity(WebActivity.class, opened).setup().get();
        MWebView page = web.findViewById(R.id.ap8);
        // The web view must have been told to load exactly the URL the intent carried.
        assertEquals(url, Shadows.shadowOf(page).getLastLoadedUrl());
    }

    /** The list of the lessons tab's fragment, once its view is made. */
    private static RecyclerView lessonList(ViewPager pager) {
        // The current fragment belongs to the selected tab. A missing fragment or view yields
        // null, which the wait treats as not ready.
        Fragment shown = ((FragmentTabAdapter) pager.getAdapter()).getCurrentFragment();
        View list = shown == null || shown.getView() == null ? null : shown.getView().findViewById(R.id.a5g);
        // The a5g view is a PtrLazyListView, and the RecyclerView returned is the one it wraps.
        return list == null ? null : ((PtrLazyListView) list).getLazyListView();
    }

    /** The list row (a RecyclerView's child) that shows the text, or null. */
    private static View row(View view, String text) {
        // A match is a TextView whose whole text equals the given text. contentEquals compares
        // against any CharSequence, including spanned text.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            View row = view;
            // Climbs from the text view to the ancestor directly under a RecyclerView, which is
            // the row. For example, a TextView inside a LinearLayout inside the list returns the
            // LinearLayout.
            while (row.getParent() instanceof View && !(row.getParent() instanceof RecyclerView)) {
                row = (View) row.getParent();
            }
            // A matching text outside any RecyclerView returns null, and the caller's loop goes on
            // to later children.
            return row.getParent() instanceof RecyclerView ? row : null;
        }
        if (view instanceof ViewGroup) {
            // The search is depth first in child order, so the first row found is returned.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = row(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
