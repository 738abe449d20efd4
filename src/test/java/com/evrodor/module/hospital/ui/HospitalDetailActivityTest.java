/*
 * Both tests seed a hospital in the backend and open its page through HospitalRouter with the id
 * that signIn used. Each builds HospitalDetailActivity from the started intent and waits until the
 * screen dump holds a value that can only come from the backend. The first test seeds coordinates
 * and an announcement, then checks for the name and the announcement title. The second leaves out
 * lat and lng entirely and checks that the page still shows the name and address.
 */
package com.evrodor.module.hospital.ui;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.evrodor.harness.AppHost;
import com.evrodor.harness.TestAccounts;
import com.evrodor.module.base.route.HospitalRouter;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import server.BackendServer;

/** A hospital's page, reached through HospitalRouter, shows what the backend holds about it. */
@RunWith(RobolectricTestRunner.class)
public class HospitalDetailActivityTest {

    @Test
    public void detailShowsHospitalAndItsNewestAnnouncement() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        TestAccounts.signIn(backend, "13800000131", 31);
        JsonObject hospital = new JsonObject();
        hospital.addProperty("name", "Riverside Clinic");
        hospital.addProperty("address", "1 River Road");
        hospital.addProperty("lat", "31.2");
        hospital.addProperty("lng", "121.4");
        long hospitalId = backend.hospitals.addHospital(hospital);
        // The wait below keys on this title, because it appears only after the page's data has
        // loaded.
        backend.hospitals.announce(hospitalId, "Closed on Monday", "The clinic is closed on Monday.");

        Application app = RuntimeEnvironment.getApplication();
        // The id 31 matches the one given to signIn above.
        HospitalRouter.openHospitalDetail(app, 31, hospitalId, false);
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(HospitalDetailActivity.class, intent).setup().get();
        TestAccounts.waitFor(() -> AppHost.describe(activity).contains("Closed on Monday"));

        String screen = AppHost.describe(activity);
        assertTrue(screen, screen.contains("Riverside Clinic"));
        assertTrue(screen, screen.contains("Closed on Monday"));
    }

    @Test
    public void detailShowsHospitalWithoutCoordinates() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        TestAccounts.signIn(backend, "13800000331", 331);
        // No lat or lng properties are added at all, so the page has to cope with absent
        // coordinates.
        JsonObject hospital = new JsonObject();
        hospital.addProperty("name", "Hillside Clinic");
        hospital.addProperty("address", "2 Hill Road");
        long hospitalId = backend.hospitals.addHospital(hospital);

        Application app = RuntimeEnvironment.getApplication();
        HospitalRouter.openHospitalDetail(app, 331, hospitalId, false);
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(HospitalDetailActivity.class, intent).setup().get();
        // Waits on the address, the counterpart of the first test's wait on the announcement.
        TestAccounts.waitFor(() -> AppHost.describe(activity).contains("2 Hill Road"));

        String screen = AppHost.describe(activity);
        assertTrue(screen, screen.contains("Hillside Clinic") && screen.contains("2 Hill Road"));
    }
}
