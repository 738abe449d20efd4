/*
 * Signs in and calls MotherRouter.openAllTool on the application context. It then confirms that
 * the started Intent names AllToolListActivity and builds the screen from that Intent. Once the
 * backend's catalog has arrived, it asserts that three tool labels are shown.
 */
package com.evrodor.module.mother.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.evrodor.harness.AppHost;
import com.evrodor.harness.TestAccounts;
import com.evrodor.module.base.route.MotherRouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import server.BackendServer;

/** MotherRouter.openAllTool opens the grid of the app's tools, as the backend's tool catalog serves them. */
@RunWith(RobolectricTestRunner.class)
public class AllToolListActivityTest {

    @Test
    public void gridShowsTheServedTools() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        TestAccounts.signIn(backend, "13812140301", 1214301L);

        Application app = RuntimeEnvironment.getApplication();
        MotherRouter.openAllTool(app, true);
        // The route starts from the application, so its Intent is read from the application's
        // shadow.
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(AllToolListActivity.class.getName(), intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(AllToolListActivity.class, intent).setup().get();
        // The wait ends when one label appears; the assertion below then requires all three, with
        // the screen description as the failure message.
        TestAccounts.waitFor(() -> AppHost.describe(activity).contains("用药"));

        String shown = AppHost.describe(activity);
        assertTrue(shown, shown.contains("喂食") && shown.contains("换尿布") && shown.contains("用药"));
    }
}
