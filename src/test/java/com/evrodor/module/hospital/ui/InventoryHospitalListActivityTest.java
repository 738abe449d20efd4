/*
 * Adds hospitals in one region with stock rows for a vaccine class, opens the inventory list
 * through HospitalRouter with the child's clinic and the class code, and then reads the screen
 * dump. The first test gives one hospital 12 doses and another 0, and expects the zero-stock
 * hospital to be absent while the clinic itself is listed. The second gives the clinic empty
 * coordinates and expects both the clinic and the stocked hospital to be listed. The helper
 * hospital builds the shared JSON with a fixed region id.
 */
package com.evrodor.module.hospital.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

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

/**
 * Hospitals by inventory, reached through HospitalRouter: without a location the child's clinic is
 * the search point, and only the region's hospitals holding the vaccine class are listed.
 */
@RunWith(RobolectricTestRunner.class)
public class InventoryHospitalListActivityTest {

    @Test
    public void onlyHospitalsWithTheVaccineInStockAreListed() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        TestAccounts.signIn(backend, "13800000251", 251);
        // Each hospital is 0.01 degree further along in both latitude and longitude, so all three
        // sit close together.
        long clinic = backend.hospitals.addHospital(hospital("Elm Clinic", "31.20", "121.40"));
        long stocked = backend.hospitals.addHospital(hospital("Oak Road Clinic", "31.21", "121.41"));
        long empty = backend.hospitals.addHospital(hospital("Pine Hill Clinic", "31.22", "121.42"));
        backend.hospitals.setStock(stocked, "C251", "Rotavirus", "V251", "Rotavirus vaccine", "Maker A", 12);
        // Quantity 0 rather than no row at all, so the check covers filtering on the amount, not
        // on whether a stock row exists.
        backend.hospitals.setStock(empty, "C251", "Rotavirus", "V251", "Rotavirus vaccine", "Maker A", 0);

        Application app = RuntimeEnvironment.getApplication();
        // The clinic id is the search point; the class name and code match the stock rows set
        // above.
        HospitalRouter.openInventoryHospitalList(app, 251L, clinic, "Rotavirus", "C251");
        Activity list = Robolectric.buildActivity(InventoryHospitalListActivity.class, Shadows.shadowOf(app).getNextStartedActivity()).setup().get();
        TestAccounts.waitFor(() -> AppHost.describe(list).contains("Oak Road Clinic"));

        String screen = AppHost.describe(list);
        // The clinic is listed even though it has no stock row of its own.
        assertTrue(screen, screen.contains("Elm Clinic"));
        assertTrue(screen, screen.contains("Oak Road Clinic"));
        assertFalse(screen, screen.contains("Pine Hill Clinic"));
    }

    @Test
    public void clinicWithoutCoordinatesStillListsTheStock() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        TestAccounts.signIn(backend, "13800000332", 332);
        // Empty strings rather than missing properties for lat and lng.
        long clinic = backend.hospitals.addHospital(hospital("Birch Clinic", "", ""));
        long stocked = backend.hospitals.addHospital(hospital("Ash Road Clinic", "31.21", "121.41"));
        backend.hospitals.setStock(stocked, "C332", "Rotavirus", "V332", "Rotavirus vaccine", "Maker A", 5);

        Application app = RuntimeEnvironment.getApplication();
        HospitalRouter.openInventoryHospitalList(app, 332L, clinic, "Rotavirus", "C332");
        Activity list = Robolectric.buildActivity(InventoryHospitalListActivity.class, Shadows.shadowOf(app).getNextStartedActivity()).setup().get();
        TestAccounts.waitFor(() -> AppHost.describe(list).contains("Ash Road Clinic"));

        String screen = AppHost.describe(list);
        assertTrue(screen, screen.contains("Birch Clinic") && screen.contains("Ash Road Clinic"));
    }

    private static JsonObject hospital(String name, String lat, String lng) {
        JsonObject h = new JsonObject();
        h.addProperty("name", name);
        // Every hospital in this file shares one region, so region filtering never drops any of
        // them.
        h.addProperty("regionId", 310251);
        h.addProperty("lat", lat);
        h.addProperty("lng", lng);
        return h;
    }
}
