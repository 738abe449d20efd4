package com.evrodor.module.mother.ui;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.evrodor.harness.AppHost;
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
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import server.BackendServer;

/** The mother lessons home, reached through MotherRouter, shows the sections and a section's articles. */
@RunWith(RobolectricTestRunner.class)
public class MotherLessonsActivityTest {

    @Test
    public void sectionTabListsItsArticles() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        JsonObject section = new JsonObject();
        section.addProperty("name", "Parenting notes");
        section.addProperty("type", 1);
        section.addProperty("feedValue", "CMH1");
        section.addProperty("sort", 1);
        backend.library.addSection(section);
        JsonObject article = new JsonObject();
        article.addProperty("title", "Night waking at nine months");
        article.addProperty("categoryCode", "CMH1");
        backend.library.publishArticle(article);

        Application app = RuntimeEnvironment.getApplication();
        MotherRouter.openMotherHome(app, UrlBuilder.create(), true);
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        Activity home = Robolectric.buildActivity(MotherLessonsActivity.class, intent).setup().get();
        waitFor(() -> AppHost.describe(home).contains("Parenting notes"));
        assertTrue(AppHost.describe(home), AppHost.describe(home).contains("Parenting notes"));

        ViewPager pager = home.findViewById(R.id.aox);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            if ("Parenting notes".contentEquals(pager.getAdapter().getPageTitle(i))) {
                pager.setCurrentItem(i);
            }
        }
        waitFor(() -> laidOut(home).contains("Night waking at nine months"));
        assertTrue(laidOut(home), laidOut(home).contains("Night waking at nine months"));
    }

    /** What the screen shows once laid out on a tall window (lists inside pagers are laid out only then). */
    private static String laidOut(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 6000);
        return AppHost.describe(activity);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
    }
}
