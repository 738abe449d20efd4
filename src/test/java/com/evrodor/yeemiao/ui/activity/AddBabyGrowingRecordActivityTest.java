/*
 * Signs in and stores one growth record locally for the child. It launches the record screen
 * through launchAddNew and checks the fields prefilled from that record. Then it confirms, and
 * checks the backend received the same values. The number 5503002L is the account id given to
 * signIn, the record's event id, the key for GrowthManager and launchAddNew, and the backend
 * lookup. All of these must agree for the prefill and the save to be found.
 */
package com.evrodor.yeemiao.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.evrodor.harness.AppHost;
import com.evrodor.harness.TestAccounts;
import com.evrodor.module.base.model.db.DBGrowthData;
import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.manager.GrowthManager;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.List;

import server.BackendServer;

/** The older growth record screen, opened as the older growth chart's launchAddNew builds its intent, starts from the child's last record and saves a new one to the backend. */
@RunWith(RobolectricTestRunner.class)
public class AddBabyGrowingRecordActivityTest {

    @Test
    public void startsFromTheLastRecordAndSavesANewOne() throws Exception {
        BackendServer backend = AppHost.backend();
        TestAccounts.signIn(backend, "13755503002", 5503002L);
        DBGrowthData last = new DBGrowthData();
        last.setEventId(5503002L);
        last.setDate("2026-02-01");
        last.setHeightCm(55.5);
        last.setWeightKg(4.5);
        // The record is saved locally before the screen opens, so the screen can read it as the
        // child's last record while it is created.
        new GrowthManager().insertOrUpdate(5503002L, last);

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AddBabyGrowingRecordActivity.launchAddNew(host, 5503002L);
        Intent intent = Shadows.shadowOf(host).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(AddBabyGrowingRecordActivity.class, intent).setup().get();

        // The same height shows twice: 55.5 appears as "55.5" in tv_grow_height and as "55.5cm" in
        // tv_height.
        assertEquals("55.5", ((TextView) activity.findViewById(R.id.tv_grow_height)).getText().toString());
        assertEquals("55.5cm", ((TextView) activity.findViewById(R.id.tv_height)).getText().toString());
        assertEquals("4.5", ((TextView) activity.findViewById(R.id.tv_grow_weight)).getText().toString());

        activity.findViewById(R.id.tv_add_ok).performClick();
        // Saving is asynchronous; waiting for the screen to finish gives the request time to reach
        // the backend before growthOf is read.
        TestAccounts.waitFor(() -> activity.isFinishing());
        List<JsonObject> saved = backend.oldApi.growthOf(5503002L);
        assertEquals(1, saved.size());
        // Doubles are compared with a tolerance of 0.001.
        assertEquals(55.5, saved.get(0).get("height").getAsDouble(), 0.001);
        assertEquals(4.5, saved.get(0).get("weight").getAsDouble(), 0.001);
        assertTrue(activity.isFinishing());
    }
}
