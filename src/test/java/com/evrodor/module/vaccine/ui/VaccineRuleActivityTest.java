/*
 * Signs a test account in and opens the vaccine rules screen through VaccineRouter, building it
 * from the started intent. The schedule text loaded from the server must list vaccines by age, and
 * the title view must hold the national schedule's name.
 */
package com.evrodor.module.vaccine.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.evrodor.harness.AppHost;
import com.evrodor.harness.TestAccounts;
import com.evrodor.module.base.route.VaccineRouter;
import com.evrodor.yeemiao.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import server.BackendServer;

/** The plan screen's rules link (VaccineRouter.openVaccineRule) shows the region's schedule from the server. */
@RunWith(RobolectricTestRunner.class)
public class VaccineRuleActivityTest {

    @Test
    public void rulesShowTheScheduleByAge() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        // Signing in first gives the screen an account when it loads the schedule.
        TestAccounts.signIn(backend, "13800000302", 302);

        VaccineRouter.openVaccineRule(app, false);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(VaccineRuleActivity.class.getName(), intent.getComponent().getClassName());
        VaccineRuleActivity activity = Robolectric.buildActivity(VaccineRuleActivity.class, intent).setup().get();
        // 卡介苗 appearing marks that the schedule has arrived; the age rows are checked in the same
        // text.
        TestAccounts.waitFor(() -> AppHost.describe(activity).contains("卡介苗"));

        String shown = AppHost.describe(activity);
        assertTrue(shown, shown.contains("出生") && shown.contains("乙肝疫苗"));
        // The title is read from the aaa view's text field by reflection rather than through a
        // getter, which ties the check to that field's name.
        assertEquals("国家免疫规划疫苗儿童免疫程序", ReflectionHelpers.getField(activity.findViewById(R.id.aaa), "text"));
    }
}
