/*
 * Registers notes for two vaccine ids on the backend. It then launches AttentionActivity with the
 * day's two vaccines, of which only the first is complete. The test waits for the first vaccine's
 * notes to appear. Then it asserts that this vaccine's name and notes are shown and that the
 * incomplete one's notes are not.
 */
package com.evrodor.yeemiao.ui.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.evrodor.harness.AppHost;
import com.evrodor.module.base.model.db.DBVaccine;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import server.BackendServer;

/** The older notes screen, opened on the vaccines of the day as its launch builds the intent, shows each done vaccine's notes from the backend. */
@RunWith(RobolectricTestRunner.class)
public class AttentionActivityTest {

    @Test
    public void doneVaccinesShowTheirNotes() throws Exception {
        BackendServer backend = AppHost.backend();
        backend.vaccines.addVaccineDetail(detail("ATT-1", "Keep the arm dry for a day"));
        backend.vaccines.addVaccineDetail(detail("ATT-2", "Watch for fever tonight"));
        ArrayList<DBVaccine> today = new ArrayList<>();
        today.add(vaccine("ATT-1", "BCG", 1));
        // isComplete 0 marks this vaccine as not done, against 1 for the one above.
        today.add(vaccine("ATT-2", "HepB", 0));

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // launch puts the list into the intent; the screen is then built from that captured
        // intent.
        AttentionActivity.launch(host, today);
        Intent intent = Shadows.shadowOf(host).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(AttentionActivity.class, intent).setup().get();
        // The wait is for the done vaccine's notes only; the absence check below relies on the
        // screen having loaded by then.
        waitFor(() -> AppHost.describe(activity).contains("Keep the arm dry"));

        String shown = AppHost.describe(activity);
        assertTrue(shown, shown.contains("BCG") && shown.contains("Keep the arm dry for a day"));
        // Only the completed vaccine is asked for while one of the day's vaccines is done.
        assertFalse(shown, shown.contains("Watch for fever tonight"));
    }

    private static JsonObject detail(String vccId, String notes) {
        JsonObject d = new JsonObject();
        d.addProperty("vccId", vccId);
        // The notes go under the field name the screen reads; the test only requires that the text
        // placed here be the text shown.
        d.addProperty("jzzysx", notes);
        return d;
    }

    private static DBVaccine vaccine(String vccId, String name, int complete) {
        DBVaccine v = new DBVaccine();
        v.setVccId(vccId);
        v.setVccName(name);
        v.setIsComplete(complete);
        return v;
    }

    /**
     * Polls up to 600 times, 25 ms apart, idling the main looper each time. Unlike the other await
     * helpers it asserts nothing, so a timeout shows up as a failed assertion afterwards.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 600 && !condition.call(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
    }
}
