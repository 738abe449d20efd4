/*
 * The test first records one growth entry through the app's own API client and waits on a flag its
 * callback sets. It then opens the chart and polls the activity's private records field by
 * reflection until the load has filled it. The asserts check that the single record's date, height
 * and weight made the round trip through the backend unchanged.
 */
package com.evrodor.yeemiao.ui.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.evrodor.harness.AppHost;
import com.evrodor.harness.TestAccounts;
import com.evrodor.module.base.model.db.DBGrowthData;
import com.evrodor.yeemiao.model.api.API;
import com.evrodor.yeemiao.model.api.ResponseListener;
import com.evrodor.yeemiao.model.api.response.NullDataResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import server.BackendServer;

/** The older growth chart, opened as the older find tab builds its intent, draws the current child's records from the backend. */
@RunWith(RobolectricTestRunner.class)
public class GrowthChartActivityTest {

    @Test
    public void drawsTheChildsRecordsFromTheBackend() throws Exception {
        BackendServer backend = AppHost.backend();
        TestAccounts.signIn(backend, "13755503005", 5503005L);
        // A one-element array lets the anonymous callback write the flag, because captured locals
        // must be effectively final.
        boolean[] added = new boolean[1];
        API.addGrowUp(null, 5503005L, 3.0f, "2026-04-01", 62.0, 6.5, new ResponseListener<NullDataResponse>() {
            @Override
            public void onSuccess(NullDataResponse response) {
                added[0] = true;
            }
        });
        TestAccounts.waitFor(() -> added[0]);

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Intent intent = new Intent(host, GrowthChartActivity.class);
        Activity activity = Robolectric.buildActivity(GrowthChartActivity.class, intent).setup().get();
        // The field may still be null before the load arrives, so both null and empty keep the
        // wait going.
        TestAccounts.waitFor(() -> {
            List<DBGrowthData> records = ReflectionHelpers.getField(activity, "records");
            return records != null && !records.isEmpty();
        });

        List<DBGrowthData> records = ReflectionHelpers.getField(activity, "records");
        assertEquals(1, records.size());
        assertEquals("2026-04-01", records.get(0).getDate());
        // Height and weight are doubles, so they are compared within 0.001.
        assertEquals(62.0, records.get(0).getHeightCm(), 0.001);
        assertEquals(6.5, records.get(0).getWeightKg(), 0.001);
    }
}
