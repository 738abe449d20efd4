package com.evrodor.module.home.ui.inoculation;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.evrodor.harness.AppHost;
import com.evrodor.harness.TestAccounts;
import com.evrodor.module.base.model.vo.VaccineInventory;
import com.evrodor.module.base.route.MainRouter;
import com.evrodor.module.home.widget.VaccineListTextView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import server.BackendServer;
import server.Store;

/**
 * The home tab's inoculation card asks the child's hospital for the stock of the next vaccines
 * and marks them with it.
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
        backend.hospitals.setStock(hospitalId, "01", "乙肝疫苗", "0101", "乙肝疫苗", "Maker A", 20);
        Store.User user = backend.store().addUser("13800000933", BackendServer.md5Hex("123456").toUpperCase(), 0);
        JsonObject child = new JsonObject();
        child.addProperty("id", 933);
        child.addProperty("name", "Bao");
        child.addProperty("gender", 1);
        child.addProperty("birthday", "2026-06-01 00:00:00");
        child.addProperty("hospitalId", hospitalId);
        synchronized (backend.store()) {
            user.children.add(child);
        }
        boolean[] signedIn = new boolean[1];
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
        TestAccounts.waitFor(() -> stocked(main.getWindow().getDecorView()).contains("0101 1"));

        assertTrue(AppHost.describe(main) + backend.store().log(), stocked(main.getWindow().getDecorView()).contains("0101 1"));
    }

    /** The vaccine ids and stock status the card's vaccine lists were given. */
    private static List<String> stocked(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof VaccineListTextView) {
            List<VaccineInventory> list = ReflectionHelpers.getField(view, "inventoryList");
            for (VaccineInventory v : list == null ? new ArrayList<VaccineInventory>() : list) {
                out.add(v.getVccId() + " " + v.getStatus());
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(stocked(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
