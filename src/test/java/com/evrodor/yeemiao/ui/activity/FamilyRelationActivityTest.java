/*
 * Each test signs an account into the in-process backend, calls one of FamilyRelationActivity's
 * static launchers from a bare host activity, then builds the real screen from the intent the host
 * recorded. The helpers run in a fixed order. open turns the recorded intent into a live screen.
 * pick lays out the relation grid and taps one cell. child reads the account's children from the
 * backend store once submit has finished the screen. Both tests check the backend user's children
 * list rather than anything on screen.
 */
package com.evrodor.yeemiao.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import com.evrodor.harness.AppHost;
import com.evrodor.harness.TestAccounts;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.yeemiao.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import butterknife.internal.DebouncingOnClickListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import server.BackendServer;
import server.Store;

/** The last step of adding a child, opened as the hand-entry and match screens launch it: the relation picked goes to the backend and the new child becomes the current one. */
@RunWith(RobolectricTestRunner.class)
public class FamilyRelationActivityTest {

    @Test
    public void aHandEnteredChildIsAddedWithTheRelationPicked() throws Exception {
        BackendServer backend = AppHost.backend();
        Store.User user = TestAccounts.signIn(backend, "13720200001", 920001);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FamilyRelationActivity.launchByManualBaby(host, "Xiaoyu", "2025-06-01", 0, null, 5L);

        Activity screen = open(host);
        pick(screen, 1);
        screen.findViewById(R.id.submit).performClick();
        // Submit goes through the backend, so the store is read only after the screen has
        // finished.
        TestAccounts.waitFor(() -> screen.isFinishing());

        JsonObject added = child(user, "Xiaoyu");
        assertNotNull(AppHost.describe(screen), added);
        // The cell at grid position 1 was sent as relativeId 1, and gender 0 is the value passed
        // to the launcher.
        assertEquals(1, added.get("relativeId").getAsInt());
        assertEquals(0, added.get("gender").getAsInt());
        // The new child's backend id must match AccountManager's current child, which shows that
        // submit also switched the current child.
        assertEquals(added.get("id").getAsLong(), (long) AccountManager.getInstance().getUser().getCurrentChild().getId());
    }

    @Test
    public void aMatchedChildGetsTheRelationPicked() throws Exception {
        BackendServer backend = AppHost.backend();
        Store.User user = TestAccounts.signIn(backend, "13720200002", 920002);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The last argument is the same id the account signed in with.
        FamilyRelationActivity.launchByMatchBaby(host, -1, 920002);

        Activity screen = open(host);
        pick(screen, 4);
        screen.findViewById(R.id.submit).performClick();
        TestAccounts.waitFor(() -> screen.isFinishing());

        // The fifth cell is 外公, whose relation id is 6.
        assertEquals(6, child(user, "Bao").get("relativeId").getAsInt());
        assertTrue(AppHost.describe(screen), screen.isFinishing());
    }

    private static Activity open(Activity host) {
        // getNextStartedActivity takes the recorded intent off the host, so a second open on the
        // same host would find none.
        Intent intent = Shadows.shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(FamilyRelationActivity.class, intent).setup().get();
    }

    private static void pick(Activity screen, int position) {
        GridView grid = screen.findViewById(R.id.grid);
        // The grid has no child views until it is measured and laid out, and getChildAt would
        // return null without this step.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        grid.getChildAt(position).findViewById(R.id.icon).performClick();
        // Butter Knife's click debounce is static and taken back on the main looper; an earlier test's
        // looper that ended right after a click is gone, so the submit button would stay deaf.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
    }

    private static JsonObject child(Store.User user, String name) {
        for (JsonElement e : user.children) {
            if (name.equals(e.getAsJsonObject().get("name").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        // Null when no child has that name, and the first test's assertNotNull then reports the
        // screen's description.
        return null;
    }
}
