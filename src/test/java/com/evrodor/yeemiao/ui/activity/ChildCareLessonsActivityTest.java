/*
 * Adds a category whose parent is "002" to the backend library. The screen is opened once, and the
 * test waits until the local database holds a category with that parent. That first screen must
 * not show it, since it rendered from the cache before the answer arrived. A second screen, opened
 * afterwards, reads the filled cache and must show it.
 */
package com.evrodor.yeemiao.ui.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.evrodor.harness.AppHost;
import com.evrodor.module.base.model.db.DBFactory;
import com.evrodor.module.base.model.db.dao.DBArticleCategoryDao;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import server.BackendServer;

/** The older child-care lessons screen shows the cached sub categories; the backend's answer fills the cache for the next opening. */
@RunWith(RobolectricTestRunner.class)
public class ChildCareLessonsActivityTest {

    @Test
    public void subCategoriesFromTheBackendShowOnTheNextOpening() throws Exception {
        BackendServer backend = AppHost.backend();
        JsonObject category = new JsonObject();
        category.addProperty("code", "002901");
        category.addProperty("name", "Night feeding");
        category.addProperty("parent", "002");
        category.addProperty("sort", 1);
        // The parent "002" is what the screen asks for, and the same value the database wait below
        // filters on.
        backend.library.addCategory(category);

        Activity first = Robolectric.buildActivity(ChildCareLessonsActivity.class).setup().get();
        // The wait reads the shared database directly, because the first screen gives no visible
        // sign that the answer was stored.
        waitFor(() -> DBFactory.sharedSessions().getDBArticleCategoryDao().queryBuilder()
                .where(DBArticleCategoryDao.Properties.Parent.eq("002")).count() > 0);
        // The backend's answer only fills the database; the screen already on display is not
        // redrawn with it.
        assertFalse(AppHost.describe(first), AppHost.describe(first).contains("Night feeding"));

        // A second screen built after the cache was filled is expected to show the new category
        // immediately, with no waiting.
        Activity second = Robolectric.buildActivity(ChildCareLessonsActivity.class).setup().get();
        assertTrue(AppHost.describe(second), AppHost.describe(second).contains("Night feeding"));
    }

    /**
     * Polls up to 600 times at 25 ms, idling the main looper. It makes no assertion itself, so a
     * timeout surfaces in the assertions that follow.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 600 && !condition.call(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
    }
}
