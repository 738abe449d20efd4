/*
 * Both tests seed the backend's library, open a lesson screen on a plain intent, and wait with the
 * file's own waitFor. The first test checks the local category table and then a second opening of
 * the screen. The second test finds the seeded activity's row in the adapter by articleId and
 * renders that row to read its corner mark.
 */
package com.evrodor.yeemiao.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import com.evrodor.harness.AppHost;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.db.DBActivity;
import com.evrodor.module.base.model.db.DBFactory;
import com.evrodor.module.base.model.db.dao.DBArticleCategoryDao;
import com.evrodor.yeemiao.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;

import server.BackendServer;

/** The older lesson lists, opened on the intents the mother-lessons page builds, show what the backend serves. */
@RunWith(RobolectricTestRunner.class)
public class OlderLessonListsTest {

    @Test
    public void vaccineLessonsShowTheBackendsSubCategoriesOnTheNextOpening() throws Exception {
        BackendServer backend = AppHost.backend();
        JsonObject category = new JsonObject();
        category.addProperty("code", "001901");
        category.addProperty("name", "Travel vaccines");
        category.addProperty("parent", "001");
        category.addProperty("sort", 1);
        // A sub-category under parent "001", so the vaccine lessons screen should pick it up.
        backend.library.addCategory(category);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VaccineLessonsActivity.class);

        Activity first = Robolectric.buildActivity(VaccineLessonsActivity.class, intent).setup().get();
        // The first opening stores the category in the local database but does not show it yet, so
        // the wait is on the DAO row and not on the screen.
        waitFor(() -> DBFactory.sharedSessions().getDBArticleCategoryDao().queryBuilder()
                .where(DBArticleCategoryDao.Properties.Code.eq("001901")).count() > 0);
        assertFalse(AppHost.describe(first), AppHost.describe(first).contains("Travel vaccines"));

        // The second opening reads the category the first one stored, so it now shows.
        Activity second = Robolectric.buildActivity(VaccineLessonsActivity.class, intent).setup().get();
        assertTrue(AppHost.describe(second), AppHost.describe(second).contains("Travel vaccines"));
    }

    @Test
    public void doumiaoLessonsListTheBackendsActivitiesWithTheirState() throws Exception {
        BackendServer backend = AppHost.backend();
        // The test runs with no account signed in.
        AccountManager.getInstance().logoutUser();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        JsonObject coming = new JsonObject();
        coming.addProperty("articleId", "7301");
        coming.addProperty("title", "Spring open day");
        // Start is one day ahead (86400000 ms) and end is two days ahead, so the activity has not
        // started yet.
        coming.addProperty("activityTimeStart", format.format(new Date(System.currentTimeMillis() + 86400000L)));
        coming.addProperty("activityTimeEnd", format.format(new Date(System.currentTimeMillis() + 2 * 86400000L)));
        backend.library.publishActivity(coming);

        Activity activity = Robolectric.buildActivity(DoumiaoLessonsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DoumiaoLessonsActivity.class)).setup().get();
        ListAdapter adapter = ReflectionHelpers.getField(activity, "adapter");
        waitFor(() -> position(adapter, "7301") >= 0);

        int row = position(adapter, "7301");
        assertTrue(AppHost.describe(activity), row >= 0);
        // The row marks an activity that has not started yet.
        View view = adapter.getView(row, null, new FrameLayout(activity));
        // The corner mark's text is read through reflection from a field named text, not through a
        // TextView getter.
        assertEquals("即将开始", ReflectionHelpers.getField(view.findViewById(R.id.corner_mark), "text"));
    }

    /**
     * Returns -1 when no row has the articleId, which keeps the wait going.
     */
    private static int position(ListAdapter adapter, String articleId) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (articleId.equals(((DBActivity) adapter.getItem(i)).getArticleId())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * At most 600 rounds of a 25 ms sleep followed by a main-looper idle, which is about 15
     * seconds. It returns quietly when time runs out, so the assert that follows reports the
     * failure.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 600 && !condition.call(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
    }
}
