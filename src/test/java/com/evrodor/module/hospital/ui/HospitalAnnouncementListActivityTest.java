/*
 * Seeds a hospital with two announcements, opens the list through HospitalRouter, and waits until
 * both titles appear in the screen dump. It then finds the text view for one title, climbs to its
 * nearest ancestor that has a click listener, and clicks it. The detail activity is built from the
 * intent the list started, and the test checks that its title and body fields show that
 * announcement. Together, withText and clickable turn a visible label into the view that owns the
 * click.
 */
package com.evrodor.module.hospital.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrodor.harness.AppHost;
import com.evrodor.harness.TestAccounts;
import com.evrodor.module.base.route.HospitalRouter;
import com.evrodor.yeemiao.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import server.BackendServer;

/** A hospital's announcements, reached through HospitalRouter: the list shows them and one opens in full. */
@RunWith(RobolectricTestRunner.class)
public class HospitalAnnouncementListActivityTest {

    @Test
    public void announcementOpensFromTheList() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        TestAccounts.signIn(backend, "13800000241", 241);
        JsonObject hospital = new JsonObject();
        hospital.addProperty("name", "Lakeside Clinic");
        long hospitalId = backend.hospitals.addHospital(hospital);
        backend.hospitals.announce(hospitalId, "Flu shots in stock", "Flu vaccine is available from Tuesday.");
        backend.hospitals.announce(hospitalId, "New opening hours", "We open at 8:00 from next week.");

        Application app = RuntimeEnvironment.getApplication();
        HospitalRouter.openAnnouncementList(app, hospitalId);
        Activity list = Robolectric.buildActivity(HospitalAnnouncementListActivity.class, Shadows.shadowOf(app).getNextStartedActivity()).setup().get();
        // The list loads asynchronously, so both titles are awaited; the assertion then repeats
        // with the dump as its message.
        TestAccounts.waitFor(() -> AppHost.describe(list).contains("Flu shots in stock") && AppHost.describe(list).contains("New opening hours"));
        assertTrue(AppHost.describe(list), AppHost.describe(list).contains("New opening hours"));

        // The title's text view may carry no listener itself, so the click goes to the first
        // ancestor that has one.
        clickable(withText(list.getWindow().getDecorView(), "Flu shots in stock")).performClick();
        Intent intent = Shadows.shadowOf(list).getNextStartedActivity();
        assertNotNull("the announcement opens", intent);
        Activity detail = Robolectric.buildActivity(HospitalAnnouncementDetailActivity.class, intent).setup().get();
        assertEquals("Flu shots in stock", ((TextView) detail.findViewById(R.id.a0e)).getText().toString());
        assertEquals("Flu vaccine is available from Tuesday.", ((TextView) detail.findViewById(R.id.a0a)).getText().toString());
    }

    private static View clickable(View view) {
        // Walks up through the parents until one has a listener; if none does, the walk reaches a
        // parent that is not a View and the cast throws.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static View withText(View view, String text) {
        // contentEquals compares against the CharSequence, so styled text matches too; the first
        // match in depth-first order is returned, or null if there is none.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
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
