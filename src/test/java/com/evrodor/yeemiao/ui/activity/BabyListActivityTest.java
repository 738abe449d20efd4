package com.evrodor.yeemiao.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.evrodor.harness.AppHost;
import com.evrodor.harness.TestAccounts;
import com.evrodor.module.child.ui.ModifyBabyInfoActivity;
import com.evrodor.yeemiao.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import server.BackendServer;
import server.Store;

/** The older baby list, opened as the older more-tab builds its intent, lists the account's children from the backend; a row opens the child's info screen. */
@RunWith(RobolectricTestRunner.class)
public class BabyListActivityTest {

    @Test
    public void listsTheChildrenAndOpensOne() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        Store.User user = TestAccounts.signIn(backend, "13755503003", 5503003L);
        JsonObject second = new JsonObject();
        second.addProperty("id", 5503004L);
        second.addProperty("name", "小米旧版");
        second.addProperty("gender", 0);
        second.addProperty("birthday", "2025-06-01 00:00:00");
        synchronized (backend.store()) {
            user.children.add(second);
        }

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Intent intent = new Intent(host, BabyListActivity.class);
        Activity activity = Robolectric.buildActivity(BabyListActivity.class, intent).setup().get();
        TestAccounts.waitFor(() -> AppHost.describe(activity).contains("小米旧版"));

        String shown = AppHost.describe(activity);
        assertTrue(shown, shown.contains("小米旧版") && shown.contains("Bao"));

        ListView list = activity.findViewById(R.id.list_view);
        list.getAdapter().getView(0, null, list).findViewById(R.id.sp_content).performClick();
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(ModifyBabyInfoActivity.class.getName(), next.getComponent().getClassName());
    }
}
