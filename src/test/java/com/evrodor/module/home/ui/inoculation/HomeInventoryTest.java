/*
 * Registers a hospital with stock for one vaccine and gives a new user a child tied to that
 * hospital. It signs in and opens the main screen's first tab through MainRouter. Once some
 * vaccine is marked 有苗, the description must show that mark under 乙肝疫苗 and not under 卡介苗. So the
 * mark must follow the hospital's stock and not be set for every vaccine.
 */
package com.evrodor.module.home.ui.inoculation;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.evrodor.harness.AppHost;
import com.evrodor.harness.TestAccounts;
import com.evrodor.module.base.route.MainRouter;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;


import server.BackendServer;
import server.Store;

/**
 * The home tab's inoculation card asks the child's hospital for the stock of the next vaccines
 * and marks the stocked ones.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeInventoryTest {

    @Test
    public void nextVaccinesCarryTheStockOfTheChildsHospital() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        JsonObject hospital = new JsonObject();
        hospital.addProperty("name", "Riverside Clinic");
        long hospitalId = backend.hospitals.addHospital(hospital);
        // The only stock entry at this hospital, with 20 doses; no other vaccine is stocked.
        backend.hospitals.setStock(hospitalId, "01", "乙肝疫苗", "0101", "乙肝疫苗", "Maker A", 20);
        Store.User user = backend.store().addUser("13800000933", BackendServer.md5Hex("123456").toUpperCase(), 0);
        JsonObject child = new JsonObject();
        child.addProperty("id", 933);
        child.addProperty("name", "Bao");
        child.addProperty("gender", 1);
        child.addProperty("birthday", "2026-06-01 00:00:00");
        // hospitalId is what ties the child to the stocked hospital.
        child.addProperty("hospitalId", hospitalId);
        // The child is added while holding the store's monitor, so it cannot interleave with other
        // code that locks the store.
        synchronized (backend.store()) {
            user.children.add(child);
        }
        boolean[] signedIn = new boolean[1];
        // Names are fully qualified here because AccountManager and ResultCallback are not
        // imported in this file.
        com.evrodor.module.base.model.account.AccountManager.getInstance().loginWithPhone("13800000933", "123456", new com.evrodor.module.base.model.grow.ResultCallback<Void>() {
            @Override
            public void onSuccess(int code, Void data, boolean fromCache) {
                signedIn[0] = true;
            }

            @Override
            public void onFail(int code, String msg) {
                throw new AssertionError(msg);
            }
        });
        TestAccounts.waitFor(() -> signedIn[0]);

        Application app = RuntimeEnvironment.getApplication();
        MainRouter.openMainTab1(app, true);
        Intent started = Shadows.shadowOf(app).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
        // Waits until any vaccine shows 有苗, so the stock reply has been applied before checking
        // which vaccine carries it.
        TestAccounts.waitFor(() -> AppHost.describe(main).contains("有苗"));

        // the hospital stocks the hepatitis B vaccine only: it alone is marked in stock
        assertTrue(AppHost.describe(main), AppHost.describe(main).contains("乙肝疫苗\n  有苗"));
        // The pattern relies on describe putting the mark on the next line, indented by two spaces
        // under the vaccine's name.
        assertFalse(AppHost.describe(main), AppHost.describe(main).contains("卡介苗\n  有苗"));
    }
}
