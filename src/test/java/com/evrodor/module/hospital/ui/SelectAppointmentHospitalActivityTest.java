/*
 * Seeds three hospitals and opens the switch-hospital screen for a result from a plain activity
 * through HospitalRouter. It then types a query into the search field and waits for the result
 * list to show a matching row. Two names match "River", but only the one whose setting has
 * isAppoint 1 may appear; tapping it finishes the screen with that hospital's id in the result
 * intent. row scans the list's attached children for a name view, and hospital builds the JSON
 * with the appointment flag.
 */
package com.evrodor.module.hospital.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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
import org.robolectric.shadows.ShadowActivity;

import server.BackendServer;

/** Switching the booking hospital: a name searched for lists the hospitals taking appointments, and choosing one returns its id. */
@RunWith(RobolectricTestRunner.class)
public class SelectAppointmentHospitalActivityTest {

    @Test
    public void searchedHospitalIsChosen() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        TestAccounts.signIn(backend, "13800000132", 32);
        long current = backend.hospitals.addHospital(hospital("Hill Clinic", 1));
        long riverside = backend.hospitals.addHospital(hospital("Riverside Clinic", 1));
        // This name also matches the query, but with isAppoint 0 the screen must leave it out.
        backend.hospitals.addHospital(hospital("Riverbank Clinic", 0));

        Activity caller = Robolectric.setupActivity(Activity.class);
        // current is the hospital being switched away from.
        HospitalRouter.openSwitchAppointmentHospital(caller, 32, current, 7);
        ShadowActivity.IntentForResult request = Shadows.shadowOf(caller).getNextStartedActivityForResult();
        Activity activity = Robolectric.buildActivity(SelectAppointmentHospitalActivity.class, request.intent).setup().get();
        ((EditText) activity.findViewById(R.id.mk)).setText("River");
        RecyclerView results = activity.findViewById(R.id.ab9);
        TestAccounts.waitFor(() -> row(results, "Riverside Clinic") != null);

        // This is checked after the wait, once results have arrived, so the row's absence means
        // the hospital was filtered out rather than not yet loaded.
        assertNull("a hospital that takes no appointments is not offered", row(results, "Riverbank Clinic"));
        row(results, "Riverside Clinic").findViewById(R.id.abu).performClick();
        assertTrue(activity.isFinishing());
        Intent chosen = Shadows.shadowOf(activity).getResultIntent();
        // With -1 as the default, a missing extra can never equal the real id.
        assertEquals(riverside, chosen.getLongExtra("hospitalId", -1));
    }

    /** The result row showing the name, or null. */
    private static View row(RecyclerView list, String name) {
        // Only attached children are scanned, so a row that is not currently laid out is not
        // found.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView nameView = list.getChildAt(i).findViewById(R.id.rz);
            if (nameView != null && name.contentEquals(nameView.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static JsonObject hospital(String name, int isAppoint) {
        JsonObject h = new JsonObject();
        h.addProperty("name", name);
        h.addProperty("lat", "31.2");
        h.addProperty("lng", "121.4");
        JsonObject setting = new JsonObject();
        setting.addProperty("isAppoint", isAppoint);
        // isSwitch is 1 for every hospital, so isAppoint is the only setting that varies.
        setting.addProperty("isSwitch", 1);
        h.add("setting", setting);
        return h;
    }
}
