package com.evrodor.module.mother.ui;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.evrodor.harness.AppHost;
import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.module.base.model.db.DBFactory;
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
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        Activity home = Robolectric.buildActivity(MotherLessonsActivity.class, intent).setup().get();
        waitFor(() -> AppHost.describe(home).contains("Parenting notes"));
        assertTrue(AppHost.describe(home), AppHost.describe(home).contains("Parenting notes"));

        ViewPager pager = home.findViewById(R.id.aox);
        boolean tab = false;
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            tab |= "Parenting notes".contentEquals(pager.getAdapter().getPageTitle(i));
        }
        assertTrue(tab);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 600 && !condition.call(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
    }
}
