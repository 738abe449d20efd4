/*
 * Sends a system message to a user whose id and token are written straight into AccountManager,
 * opens it through MessageRouter.openText, and polls the backend until the message is marked read.
 * The activity class is read from the started intent, so the check holds for whichever screen the
 * router picks.
 */
package com.evrodor.module.message;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.evrodor.harness.AppHost;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.messaging.NoticeCode;
import com.evrodor.module.base.model.vo.Msg;
import com.evrodor.module.base.route.MessageRouter;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.BackendServer;
import server.MessageEndpoints;
import server.Store;

/** A system message opened through MessageRouter (as the message list opens it) is marked read at the backend. */
@RunWith(RobolectricTestRunner.class)
public class MessageReadTest {

    @Test
    public void openedMessageIsMarkedRead() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        Store.User user = backend.store().addUser("13900000001", null, 0);
        AccountManager.getInstance().getUser().storeUserId(user.id);
        // Storing the id and a session token opened on the store signs the user in without any
        // login request.
        AccountManager.getInstance().getUser().storeToken(backend.store().openSession(user.id).token);
        JsonObject contents = new JsonObject();
        contents.addProperty("message", "系统通知");
        MessageEndpoints.Message sent = backend.messages.send(user.id, NoticeCode.TYPE_SYSTEM, contents);

        Msg msg = new Msg();
        msg.messageId = sent.messageId;
        msg.messageType = sent.messageType;
        msg.pushTime = sent.pushTime;
        Application app = RuntimeEnvironment.getApplication();
        MessageRouter.openText(app, msg, true, false);
        Intent started = shadowOf(app).getNextStartedActivity();
        Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup();

        // Polls at most 50 times, 100 ms apart, for about five seconds in all. Each pass runs the
        // main looper's pending work so that replies posted to it are handled, and the assertion
        // after the loop reports a timeout.
        for (int i = 0; i < 50 && !backend.messages.message(sent.messageId).read; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(backend.messages.message(sent.messageId).read);
    }
}
