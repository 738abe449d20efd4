/*
 * Adds a clinic to the backend with two vaccines, one stocked at 20 and one at 0.
 * VaccineStoreDetailActivity is opened from a plain host activity, and the order of the rendered
 * names is checked: the out-of-stock vaccine must come first.
 */
package com.evrodor.module.vaccine.ui;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.evrodor.harness.AppHost;
import com.evrodor.module.child.ChildAccount;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.BackendServer;

/** A clinic's vaccine stock (VaccineStoreDetailActivity.start): the vaccines out of stock are listed before those in stock. */
@RunWith(RobolectricTestRunner.class)
public class VaccineStoreDetailActivityTest {

    @Test
    public void vaccinesAreListedByTheirStock() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        JsonObject h = new JsonObject();
        h.addProperty("name", "Willow Street Clinic");
        h.addProperty("regionId", 330105L);
        long hospital = backend.hospitals.addHospital(h);
        // The last argument is the stock count; 20 and 0 give one vaccine in stock and one out of
        // stock.
        backend.hospitals.setStock(hospital, "01", "一类疫苗", "0101", "乙肝疫苗", "Maker A", 20);
        backend.hospitals.setStock(hospital, "01", "一类疫苗", "0201", "卡介苗", "Maker B", 0);

        // start needs an Activity to launch from, so an empty one is built and set up.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        VaccineStoreDetailActivity.start(caller, hospital);
        VaccineStoreDetailActivity activity = ChildAccount.started(VaccineStoreDetailActivity.class);
        ChildAccount.waitFor(() -> AppHost.describe(activity).contains("乙肝疫苗"));

        String shown = AppHost.describe(activity);
        // The indexOf >= 0 guard stops an absent name from passing as -1, which would otherwise be
        // less than any found position.
        assertTrue(shown, shown.indexOf("卡介苗") >= 0 && shown.indexOf("卡介苗") < shown.indexOf("乙肝疫苗"));
    }
}
