package com.evrodor.module.mother.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.evrodor.harness.AppHost;
import com.evrodor.harness.TestAccounts;
import com.evrodor.module.base.model.db.DBFactory;
import com.evrodor.module.base.model.db.DBTool;
import com.evrodor.module.base.route.MotherRouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Arrays;

/** MotherRouter.openAllTool opens the grid of all the tools the app holds. */
@RunWith(RobolectricTestRunner.class)
public class AllToolListActivityTest {

    @Test
    public void gridShowsTheStoredTools() throws Exception {
        AppHost.backend();
        AppHost.registerRoutes();
        DBFactory.sharedSessions().getDBToolDao().deleteAll();
        DBFactory.sharedSessions().getDBToolDao().insertOrReplaceInTx(Arrays.asList(
                new DBTool(null, "身高预测", "https://tools.example/height", null, null),
                new DBTool(null, "辅食添加", "https://tools.example/food", null, null)));

        Application app = RuntimeEnvironment.getApplication();
        MotherRouter.openAllTool(app, true);
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(AllToolListActivity.class.getName(), intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(AllToolListActivity.class, intent).setup().get();
        TestAccounts.waitFor(() -> AppHost.describe(activity).contains("辅食添加"));

        String shown = AppHost.describe(activity);
        assertTrue(shown, shown.contains("身高预测") && shown.contains("辅食添加"));
    }
}
