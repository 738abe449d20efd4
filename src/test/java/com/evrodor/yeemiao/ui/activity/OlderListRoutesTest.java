/*
 * Each test registers the app's routes, signs an account into the backend and triggers a current
 * entry point. It then checks that the recorded intent names an older activity, builds that
 * activity from the intent, and waits until its rendered text shows the backend's data.
 */
package com.evrodor.yeemiao.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.evrodor.harness.AppHost;
import com.evrodor.module.base.model.db.DBFactory;
import com.evrodor.harness.TestAccounts;
import com.evrodor.module.base.route.DoctorRouter;
import com.evrodor.module.more.adapter.AddChildItem;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import server.BackendServer;

/** The current routes of the doctor list and the child list open the older screens, which show the backend's data. */
@RunWith(RobolectricTestRunner.class)
public class OlderListRoutesTest {

    @Test
    public void doctorRouterOpensTheDoctorList() throws Exception {
        BackendServer backend = AppHost.backend();
        // Routes are registered before anything navigates, so DoctorRouter and AddChildItem can
        // resolve their targets.
        AppHost.registerRoutes();
        TestAccounts.signIn(backend, "13755510001", 5510001L);
        JsonObject doctor = new JsonObject();
        doctor.addProperty("name", "赵医生路由");
        doctor.addProperty("sectionName", "接种咨询");
        doctor.addProperty("isOnline", true);
        backend.doctors.addDoctor(doctor, null);

        // a first opening: with doctors cached by an earlier screen the list reloads through the
        // animated pull, which a still clock never finishes
        DBFactory.sharedSessions().getDBDoctorDao().deleteAll();
        Application app = RuntimeEnvironment.getApplication();
        // The router starts the list through the application, so the intent is read from the
        // application's shadow.
        DoctorRouter.openList(app, true);
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(DoctorListActivity.class.getName(), intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(DoctorListActivity.class, intent).setup().get();
        TestAccounts.waitFor(() -> AppHost.describe(activity).contains("赵医生路由"));
        assertTrue(AppHost.describe(activity), AppHost.describe(activity).contains("赵医生路由"));
    }

    @Test
    public void addChildRowOpensTheChildList() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        TestAccounts.signIn(backend, "13755510002", 5510002L);

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The row is clicked directly and is never attached to a layout, with null as its second
        // argument.
        new AddChildItem(host, null).performClick();
        Intent intent = Shadows.shadowOf(host).getNextStartedActivity();
        assertEquals(BabyListActivity.class.getName(), intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(BabyListActivity.class, intent).setup().get();
        // The test never adds Bao, so the name comes with the signed-in account on the backend.
        TestAccounts.waitFor(() -> AppHost.describe(activity).contains("Bao"));
        assertTrue(AppHost.describe(activity), AppHost.describe(activity).contains("Bao"));
    }
}
