/*
 * Signs in and adds one archive through API.addArchive, then waits until it is acknowledged. It
 * then opens ArchiveListActivity with a plain intent and waits until the rendered text contains
 * the archive's name.
 */
package com.evrodor.yeemiao.ui.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.evrodor.harness.AppHost;
import com.evrodor.harness.TestAccounts;
import com.evrodor.yeemiao.model.api.API;
import com.evrodor.yeemiao.model.api.ResponseListener;
import com.evrodor.yeemiao.model.api.response.AddArchiveResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.BackendServer;

/** The older archive list, opened as the older more-tab builds its intent, lists the account's archives from the backend. */
@RunWith(RobolectricTestRunner.class)
public class ArchiveListActivityTest {

    @Test
    public void listsTheArchivesOfTheAccount() throws Exception {
        BackendServer backend = AppHost.backend();
        TestAccounts.signIn(backend, "13755502001", 5502001L);
        // A one-element array lets the anonymous listener set a flag, since captured locals must
        // be effectively final.
        boolean[] added = new boolean[1];
        API.addArchive(null, "周小雨", "2025-03-04", "汉族", "周大", "陈梅", "13755502001", "杭州", 2, 330100L,
                new ResponseListener<AddArchiveResponse>() {
                    @Override
                    public void onSuccess(AddArchiveResponse response) {
                        added[0] = true;
                    }
                });
        // The screen must not open before the backend has the archive, or its first load could
        // come back empty.
        TestAccounts.waitFor(() -> added[0]);

        // The host activity serves only as the Context for building the intent.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Intent intent = new Intent(host, ArchiveListActivity.class);
        Activity activity = Robolectric.buildActivity(ArchiveListActivity.class, intent).setup().get();
        TestAccounts.waitFor(() -> AppHost.describe(activity).contains("周小雨"));

        String shown = AppHost.describe(activity);
        // The check is repeated with the rendered description as the message, so a wait that ran
        // out shows what the screen held.
        assertTrue(shown, shown.contains("周小雨"));
    }
}
