/*
 * Both tests sign in, append a second child directly to the store user's children, open
 * BabyListActivity and wait until that child's name renders. The first test checks that the added
 * name and "Bao" are both listed, then clicks row 0's content and expects ModifyBabyInfoActivity
 * to start. The second finds the added child's row and clicks its delete button. It confirms the
 * dialog, waits for the row to go, and checks that the store no longer has the child and that the
 * success toast was shown.
 */
package com.evrodor.yeemiao.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.evrodor.harness.AppHost;
import com.evrodor.harness.TestAccounts;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.child.ui.ModifyBabyInfoActivity;
import com.evrodor.yeemiao.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;
import server.Store;

/** The older baby list, opened as the older more-tab builds its intent, lists the account's children from the backend; a row opens the child's info screen or deletes the child. */
@RunWith(RobolectricTestRunner.class)
public class BabyListActivityTest {

    @Test
    public void listsTheChildrenAndOpensOne() throws Exception {
        BackendServer backend = AppHost.backend();
        // Registers the app's screen routes, which the row click needs in order to resolve the
        // info screen.
        AppHost.registerRoutes();
        Store.User user = TestAccounts.signIn(backend, "13755503003", 5503003L);
        JsonObject second = new JsonObject();
        second.addProperty("id", 5503004L);
        second.addProperty("name", "小米旧版");
        second.addProperty("gender", 0);
        second.addProperty("birthday", "2025-06-01 00:00:00");
        // The children list is changed under the store's monitor, so the backend does not read it
        // mid-change.
        synchronized (backend.store()) {
            user.children.add(second);
        }

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Intent intent = new Intent(host, BabyListActivity.class);
        Activity activity = Robolectric.buildActivity(BabyListActivity.class, intent).setup().get();
        TestAccounts.waitFor(() -> AppHost.describe(activity).contains("小米旧版"));

        String shown = AppHost.describe(activity);
        // Both the added child and the text "Bao" must render, so the list holds at least two
        // rows.
        assertTrue(shown, shown.contains("小米旧版") && shown.contains("Bao"));

        ListView list = activity.findViewById(R.id.list_view);
        // A fresh row is built through the adapter rather than found on screen; the click works
        // because the row's handlers are attached when the adapter builds it.
        list.getAdapter().getView(0, null, list).findViewById(R.id.sp_content).performClick();
        // The next started intent is read from the list activity, which is where the row's click
        // starts the info screen.
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(ModifyBabyInfoActivity.class.getName(), next.getComponent().getClassName());
    }

    /** A row's delete button, confirmed, deletes the child on the backend and takes its row off the list. */
    @Test
    public void deletesAChild() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        Store.User user = TestAccounts.signIn(backend, "13755503011", 5503011L);
        JsonObject second = new JsonObject();
        second.addProperty("id", 5503012L);
        second.addProperty("name", "小禾旧版");
        // Gender 2 differs from the first test's 0; only the name and id are checked.
        second.addProperty("gender", 2);
        second.addProperty("birthday", "2025-06-01 00:00:00");
        synchronized (backend.store()) {
            user.children.add(second);
        }

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Activity activity = Robolectric.buildActivity(BabyListActivity.class, new Intent(host, BabyListActivity.class)).setup().get();
        TestAccounts.waitFor(() -> AppHost.describe(activity).contains("小禾旧版"));

        ListView list = activity.findViewById(R.id.list_view);
        // The row order is not assumed: if item 0 has id 5503012L the added child is row 0,
        // otherwise row 1, which presumes exactly two children.
        int row = ((Child) list.getAdapter().getItem(0)).getId() == 5503012L ? 0 : 1;
        list.getAdapter().getView(row, null, list).findViewById(R.id.btn2).performClick();
        // The delete button only opens a confirmation dialog; the deletion waits for its confirm
        // button.
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirm button is found by its ok2 text inside the dialog's decor view.
        AppHost.withText(confirm.getWindow().getDecorView(), activity.getString(R.string.ok2)).performClick();
        TestAccounts.waitFor(() -> !AppHost.describe(activity).contains("小禾旧版"));

        assertFalse(AppHost.describe(activity), AppHost.describe(activity).contains("小禾旧版"));
        // After the delete reaches the backend, the exact JsonObject added above must be gone from
        // the user's children.
        assertFalse(user.children.contains(second));
        assertEquals(activity.getString(R.string.del_baby_success), ShadowToast.getTextOfLatestToast());
    }
}
