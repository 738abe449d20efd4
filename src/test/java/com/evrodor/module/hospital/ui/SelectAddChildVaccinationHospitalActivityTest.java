/*
 * Prepares region data and a fixed location, then opens the hospital chooser the way an add-child
 * form does. SelectAddChildVaccinationHospitalActivity.start is called on a fragment attached to a
 * host activity, and the for-result intent is taken from the host's shadow. Before the chooser is
 * built, the region table is emptied, the loader's last sync time is reset and sync runs. Two
 * hospitals are then seeded in one region at different distances, and the location and permissions
 * are set. The test waits until the nearer hospital is listed above the farther one, taps its row,
 * and reads the chosen Hospital from the result intent.
 */
package com.evrodor.module.hospital.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.evrodor.harness.AppHost;
import com.evrodor.harness.TestAccounts;
import com.evrodor.module.base.model.db.DBFactory;
import com.evrodor.module.base.model.region.RegionDataLoader;
import com.evrodor.module.base.model.vo.Hospital;
import com.evrodor.yeemiao.R;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import server.BackendServer;

/**
 * Choosing the vaccination unit while adding a child: with the location stand-in reporting a
 * place, the region's hospitals are listed nearest first, and the one tapped is handed back. (A
 * tall screen holds both rows.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class SelectAddChildVaccinationHospitalActivityTest {

    @After
    public void forgetLocation() {
        // The location is set through a static call, so it would carry into later tests unless it
        // is cleared after each one.
        LocationClient.setLocation(null);
    }

    @Test
    public void nearestHospitalIsListedFirstAndChosen() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        TestAccounts.signIn(backend, "13800000271", 271);
        // the app's region sync (a first one: no earlier one this hour) fills the table the location is resolved in
        // as on a first launch: an empty region table (rows an earlier test wrote would stop the import)
        DBFactory.sharedSessions().getDBAreaDao().deleteAll();
        ReflectionHelpers.setField(RegionDataLoader.getInstance(), "lastSyncTime", -1L);
        boolean[] synced = new boolean[1];
        // sync reports completion through the callback; hospitals are added only after the flag is
        // set.
        RegionDataLoader.getInstance().sync(() -> synced[0] = true);
        TestAccounts.waitFor(() -> synced[0]);
        long far = backend.hospitals.addHospital(hospital("Far Hill Clinic", "31.300", "121.500"));
        // Quay is 0.001 degree from the location on both axes and Far Hill is 0.1 on both, so a
        // sort by distance must put Quay first.
        long near = backend.hospitals.addHospital(hospital("Quay Clinic", "31.201", "121.401"));
        BDLocation here = new BDLocation();
        here.setLatitude(31.200);
        here.setLongitude(121.400);
        here.setAddress("上海市", "上海市", "徐汇区", "漕溪北路", "1");
        LocationClient.setLocation(here);
        Application app = RuntimeEnvironment.getApplication();
        // Both location permissions are granted so that the chooser can read the location.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);

        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        Fragment form = new Fragment();
        // commitNow attaches the fragment synchronously, so start can launch from it right away.
        host.getSupportFragmentManager().beginTransaction().add(form, "add_child").commitNow();
        // The region id 310104 matches the regionId of every hospital seeded here.
        SelectAddChildVaccinationHospitalActivity.start(form, null, 310104L, 3);
        // A fragment's for-result start goes through its host activity, so the request is read
        // from the host's shadow.
        ShadowActivity.IntentForResult request = Shadows.shadowOf(host).getNextStartedActivityForResult();
        assertNotNull("the hospital choice is opened", request);
        Activity activity = Robolectric.buildActivity(SelectAddChildVaccinationHospitalActivity.class, request.intent).setup().get();
        // the list may show before the location arrives, and is ordered by distance once it has
        TestAccounts.waitFor(() -> AppHost.describe(activity).contains("Far Hill Clinic")
                && AppHost.describe(activity).indexOf("Quay Clinic") < AppHost.describe(activity).indexOf("Far Hill Clinic")
                && AppHost.describe(activity).contains("Quay Clinic"));

        String screen = AppHost.describe(activity);
        assertTrue(screen, screen.contains("Quay Clinic") && screen.indexOf("Quay Clinic") < screen.indexOf("Far Hill Clinic"));
        // This withText matches only shown views, so a hidden copy of the name is never picked.
        View row = withText(activity.getWindow().getDecorView(), "Quay Clinic");
        // Climbs from the name's text view to the RecyclerView's direct child, which is the row
        // whose content view takes the click.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.content).performClick();
        // Choosing a hospital finishes the activity and leaves the Hospital in the result intent
        // under "data".
        assertTrue(activity.isFinishing());
        Intent chosen = Shadows.shadowOf(activity).getResultIntent();
        assertEquals(Long.valueOf(near), ((Hospital) chosen.getSerializableExtra("data")).getId());
        // The two seeded ids differ, so the id match above really identifies Quay.
        assertTrue(far != near);
    }

    private static JsonObject hospital(String name, String lat, String lng) {
        JsonObject h = new JsonObject();
        h.addProperty("name", name);
        h.addProperty("regionId", 310104);
        h.addProperty("lat", lat);
        h.addProperty("lng", lng);
        return h;
    }

    private static View withText(View view, String text) {
        // Unlike the withText helpers in the other files, this one also requires isShown.
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
