/*
 * Runs SelectInformedConsentHospitalActivity against the harness's backend. Two hospitals are
 * stored, the activity is started with the intent HospitalRouter builds, a keyword is typed into
 * the search field and the results list is polled. The test then requires that the hospital whose
 * name contains the keyword is listed and the other is not. hospital() builds each hospital as
 * JSON with the same region, coordinates and setting, so only the names differ.
 */
package com.evrodor.module.hospital.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.evrodor.harness.AppHost;
import com.evrodor.harness.TestAccounts;
import com.evrodor.module.base.route.HospitalRouter;
import com.evrodor.yeemiao.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import server.BackendServer;

/**
 * Switching the informed-consent hospital: a name typed into the search lists the hospitals it
 * names. (A tall screen holds both lists' rows.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class SelectInformedConsentHospitalActivityTest {

    @Test
    public void searchListsOnlyHospitalsNamedByTheKeyword() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        TestAccounts.signIn(backend, "13800000727", 727);
        // The returned id of the first hospital is passed to the router as the hospital being
        // switched from.
        long current = backend.hospitals.addHospital(hospital("Hill Clinic"));
        backend.hospitals.addHospital(hospital("Riverside Clinic"));

        Activity caller = Robolectric.setupActivity(Activity.class);
        // The router starts the activity for a result from a plain caller; the recorded intent is
        // replayed below so the activity gets exactly the extras the router set.
        HospitalRouter.openSwitchInformedConsentHospital(caller, 727, current, 310104L, 5);
        ShadowActivity.IntentForResult request = Shadows.shadowOf(caller).getNextStartedActivityForResult();
        Activity activity = Robolectric.buildActivity(SelectInformedConsentHospitalActivity.class, request.intent).setup().get();
        ((EditText) activity.findViewById(R.id.mk)).setText("River");
        View results = activity.findViewById(R.id.ab9);
        // Search results arrive asynchronously, so the test polls until the matching hospital
        // appears before asserting.
        TestAccounts.waitFor(() -> AppHost.withText(results, "Riverside Clinic") != null);

        assertNotNull(AppHost.describe(activity), AppHost.withText(results, "Riverside Clinic"));
        // Checked only after the match has appeared, so a list that was not filtered by the
        // keyword fails here.
        assertNull("a hospital the keyword does not name is not listed", AppHost.withText(results, "Hill Clinic"));
    }

    private static JsonObject hospital(String name) {
        JsonObject h = new JsonObject();
        h.addProperty("name", name);
        // The same region id that is passed to the router, so both hospitals are candidates and
        // only the keyword tells them apart.
        h.addProperty("regionId", 310104);
        h.addProperty("lat", "31.2");
        h.addProperty("lng", "121.4");
        JsonObject setting = new JsonObject();
        // Both hospitals carry the same setting value.
        setting.addProperty("opInfoConsent", 1);
        h.add("setting", setting);
        return h;
    }
}
