/*
 * Signs in a user whose child lives in district 440112, which reaches the app only as a backend
 * region change. It then runs the app's region sync so that district lands in the local table, and
 * seeds three hospitals: two in 440112 and one in 440106. Finally it opens the hospital picker for
 * child 281. Each asynchronous step (sign-in, sync) is awaited before the next one relies on it,
 * and the region change must exist before the sync runs. The checks need the district's name as
 * the search area, both 440112 clinics listed, and the 440106 clinic absent.
 */
package com.evrodor.module.hospital.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.evrodor.harness.AppHost;
import com.evrodor.harness.TestAccounts;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.db.DBFactory;
import com.evrodor.module.base.model.region.RegionDataLoader;
import com.evrodor.module.base.route.HospitalRouter;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import server.BackendServer;
import server.Store;

/**
 * Changing a child's vaccination unit (HospitalRouter) without a location: the search area is the
 * child's own region, and only that region's hospitals are listed.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectVaccinationHospitalActivityTest {

    @Test
    public void hospitalsOfTheChildsAreaAreListed() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        // the child lives in a district the backend added after the regions the app ships (Guangzhou's Huangpu)
        JsonObject district = new JsonObject();
        // The child's regionId below must equal this id, so the child's area exists only through
        // this region change and the sync that follows.
        district.addProperty("id", 440112);
        district.addProperty("parentId", 440100);
        district.addProperty("grade", 3);
        district.addProperty("name", "黄埔区");
        backend.regions.changeRegion(district);
        // The store keeps the password as the upper-case MD5 hex of "123456", the plain text that
        // loginWithPhone below sends.
        Store.User user = backend.store().addUser("13800000281", BackendServer.md5Hex("123456").toUpperCase(), 0);
        JsonObject child = new JsonObject();
        child.addProperty("id", 281);
        child.addProperty("name", "Bao");
        child.addProperty("gender", 1);
        child.addProperty("birthday", "2026-01-01 00:00:00");
        child.addProperty("regionId", 440112);
        user.children.add(child);
        // A one-element array lets the anonymous callback set a flag that the waiting lambda can
        // read.
        boolean[] signedIn = new boolean[1];
        AccountManager.getInstance().loginWithPhone("13800000281", "123456", new ResultCallback<Void>() {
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
        // the app's region sync: the bundled asset first, then the backend's changes (a first sync: no earlier one this hour)
        // as on a first launch: an empty region table (rows an earlier test wrote would stop the import)
        DBFactory.sharedSessions().getDBAreaDao().deleteAll();
        ReflectionHelpers.setField(RegionDataLoader.getInstance(), "lastSyncTime", -1L);
        boolean[] synced = new boolean[1];
        // The callback sets the flag when the sync finishes; the wait keeps the picker from
        // opening before district 440112 is in the region table.
        RegionDataLoader.getInstance().sync(() -> synced[0] = true);
        TestAccounts.waitFor(() -> synced[0]);
        // Hospitals are added after the sync. The third one sits in 440106, another region, so its
        // absence shows that the list is filtered by the child's area.
        backend.hospitals.addHospital(hospital("Mill Lane Clinic", 440112));
        backend.hospitals.addHospital(hospital("Canal Clinic", 440112));
        backend.hospitals.addHospital(hospital("Outer Town Clinic", 440106));

        Application app = RuntimeEnvironment.getApplication();
        HospitalRouter.openSelectVaccinationHospital(app, 281);
        // The router starts the activity on the application, so the test takes that intent and
        // builds it with Robolectric; setup() runs create, start and resume.
        Activity activity = Robolectric.buildActivity(SelectVaccinationHospitalActivity.class, Shadows.shadowOf(app).getNextStartedActivity()).setup().get();
        // The list loads asynchronously, so the test waits for both expected names; only after
        // that is the absence of the third clinic meaningful.
        TestAccounts.waitFor(() -> AppHost.describe(activity).contains("Mill Lane Clinic") && AppHost.describe(activity).contains("Canal Clinic"));

        String screen = AppHost.describe(activity);
        assertTrue("the child's area is the search area", screen.contains("黄埔区"));
        assertTrue(screen, screen.contains("Mill Lane Clinic") && screen.contains("Canal Clinic"));
        assertFalse(screen, screen.contains("Outer Town Clinic"));
    }

    /**
     * Every hospital gets the same lat and lng, so distance cannot tell them apart and only
     * regionId can decide which ones are listed.
     */
    private static JsonObject hospital(String name, long regionId) {
        JsonObject h = new JsonObject();
        h.addProperty("name", name);
        h.addProperty("regionId", regionId);
        h.addProperty("lat", "31.2");
        h.addProperty("lng", "121.4");
        return h;
    }
}
