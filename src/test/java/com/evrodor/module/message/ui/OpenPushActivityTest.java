/*
 * Builds OpenPushActivity with a JPush-style payload under the "JMessageExtra" string extra and
 * checks which activity, if any, it starts. Each test that expects a screen first creates a
 * backend user and stores its id and token in AccountManager. The signed-out test logs out instead
 * and expects nothing. A launch with no payload must still leave for a screen named MainActivity.
 */
package com.evrodor.module.message.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.evrodor.harness.AppHost;
import com.evrodor.module.base.model.account.AccountManager;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.BackendServer;
import server.Store;

/**
 * A notification opened from a phone maker's push channel lands on OpenPushActivity with the
 * JPush payload; it opens the page the message's type names (a consult reply: the message home's
 * consult page) and closes itself.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenPushActivityTest {

    private Application app;
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = AppHost.backend();
        AppHost.registerRoutes();
    }

    /**
     * The payload is a JSON string whose n_extras field is itself a JSON string holding messageId
     * and messageType. Only messageType varies between tests.
     */
    private Intent payload(int messageType) {
        JsonObject extras = new JsonObject();
        extras.addProperty("messageId", 5);
        extras.addProperty("messageType", messageType);
        JsonObject payload = new JsonObject();
        payload.addProperty("msg_id", "5");
        payload.addProperty("rom_type", 1);
        payload.addProperty("n_title", "育苗通");
        payload.addProperty("n_content", "医生回复了您的问题");
        payload.addProperty("n_extras", extras.toString());
        return new Intent(app, OpenPushActivity.class).putExtra("JMessageExtra", payload.toString());
    }

    @Test
    public void openedConsultReplyPushOpensTheConsultPage() throws Exception {
        // Signs in the same way as the other tests: a new backend user, with its id and an opened
        // session's token stored in AccountManager.
        Store.User user = backend.store().addUser("139" + (System.nanoTime() % 100000000L + 100000000L), null, 0);
        AccountManager.getInstance().getUser().storeUserId(user.id);
        AccountManager.getInstance().getUser().storeToken(backend.store().openSession(user.id).token);

        // Only setup() is run; the activity opens its target during those lifecycle steps, so the
        // started intent can be read right after.
        Robolectric.buildActivity(OpenPushActivity.class, payload(12292)).setup();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MyMessageInfoActivity.class.getName(), started.getComponent().getClassName());
        // The message home is started with the int extra "type" set to 7; -1 is the default
        // returned if the extra is missing.
        assertEquals(7, started.getIntExtra("type", -1));
    }

    @Test
    public void openedAppointmentRemindPushWithoutChildDataOpensNothing() throws Exception {
        Store.User user = backend.store().addUser("139" + (System.nanoTime() % 100000000L + 100000000L), null, 0);
        AccountManager.getInstance().getUser().storeUserId(user.id);
        AccountManager.getInstance().getUser().storeToken(backend.store().openSession(user.id).token);

        // With this message type and no child data behind it, no intent is recorded; Robolectric
        // returns null when nothing was started.
        Robolectric.buildActivity(OpenPushActivity.class, payload(-3)).setup();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void signedOutPushOpensNothingAndEmptyLaunchLeavesForTheMainScreen() throws Exception {
        // Logging out first means the same payload that opened a screen above must now open
        // nothing.
        AccountManager.getInstance().logoutUser();
        Robolectric.buildActivity(OpenPushActivity.class, payload(12292)).setup();
        assertNull(shadowOf(app).getNextStartedActivity());

        // With no main screen behind it, leaving opens the main screen instead of ending on nothing.
        Robolectric.buildActivity(OpenPushActivity.class, new Intent(app, OpenPushActivity.class)).setup();
        // Only the class name's ending is checked, so a MainActivity in any package passes.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertTrue(String.valueOf(started), started != null && started.getComponent().getClassName().endsWith(".MainActivity"));
    }
}
