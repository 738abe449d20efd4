/*
 * Signs in, adds two doctors with different sections, clears the local doctor cache and opens
 * DoctorListActivity, waiting until both names render. It then clicks the ask button. In the
 * dialog that opens, it finds the row showing the first doctor's section and clicks it.
 * PublishDocActivity must be the next activity started.
 */
package com.evrodor.yeemiao.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrodor.harness.AppHost;
import com.evrodor.module.base.model.db.DBFactory;
import com.evrodor.harness.TestAccounts;
import com.evrodor.module.doctor.ui.PublishDocActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import server.BackendServer;

/** The older doctor list, opened as the older find tab builds its intent, lists the backend's doctors; its ask button offers the section and opens the quick question. */
@RunWith(RobolectricTestRunner.class)
public class DoctorListActivityTest {

    @Test
    public void listsTheDoctorsAndAsksAQuickQuestion() throws Exception {
        BackendServer backend = AppHost.backend();
        TestAccounts.signIn(backend, "13755503001", 5503001L);
        // Each doctor has its own section, so the dialog's section rows can be told apart by their
        // text.
        backend.doctors.addDoctor(doctor("李医生旧版", "接种咨询"), null);
        backend.doctors.addDoctor(doctor("王医生旧版", "儿保咨询"), null);

        // a first opening: with doctors cached by an earlier screen the list reloads through the
        // animated pull, which a still clock never finishes
        DBFactory.sharedSessions().getDBDoctorDao().deleteAll();
        // The host activity only supplies the Context for the intent.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Intent intent = new Intent(host, DoctorListActivity.class);
        Activity activity = Robolectric.buildActivity(DoctorListActivity.class, intent).setup().get();
        // The wait is on the second doctor's name; the assertion below then requires both names.
        TestAccounts.waitFor(() -> AppHost.describe(activity).contains("王医生旧版"));

        String shown = AppHost.describe(activity);
        assertTrue(shown, shown.contains("李医生旧版") && shown.contains("王医生旧版"));

        // The ask button is looked up through the app module's R, as the import here is not used
        // for ids.
        activity.findViewById(com.evrodor.yeemiao.R.id.button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Rows are searched from the dialog's content container because the section rows are found
        // only by their text.
        ViewGroup rows = (ViewGroup) dialog.findViewById(android.R.id.content);
        View section = find(rows, "接种咨询");
        section.performClick();
        // The quick question screen is started from the list activity, so its shadow records the
        // intent.
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(PublishDocActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * Depth-first search that returns the first TextView whose text equals the given text exactly.
     * contentEquals compares any CharSequence, styled text included. It returns null when nothing
     * matches, and the caller then fails on performClick.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Builds a doctor entry for the backend; name and sectionName are the fields the test asserts
     * on, and hospitalName and isOnline are fixed.
     */
    private static JsonObject doctor(String name, String section) {
        JsonObject d = new JsonObject();
        d.addProperty("name", name);
        d.addProperty("sectionName", section);
        d.addProperty("hospitalName", "旧版医院");
        d.addProperty("isOnline", true);
        return d;
    }
}
