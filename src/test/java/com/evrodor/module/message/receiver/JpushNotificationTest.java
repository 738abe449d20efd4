/*
 * Signs a user in by writing their id and token into AccountManager, then hands JPushInterface a
 * custom message whose extra carries a message id, a type and the text. It then counts the
 * notifications recorded by the NotificationManager shadow.
 */
package com.evrodor.module.message.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.evrodor.harness.AppHost;
import com.evrodor.module.base.model.account.AccountManager;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.jpush.android.api.JPushInterface;
import server.BackendServer;
import server.Store;

/** A push message from the JPush stand-in reaches the app once and shows one notification. */
@RunWith(RobolectricTestRunner.class)
public class JpushNotificationTest {

    @Test
    public void pushMessageShowsOneNotification() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        Store.User user = backend.store().addUser("13900000002", null, 0);
        AccountManager.getInstance().getUser().storeUserId(user.id);
        AccountManager.getInstance().getUser().storeToken(backend.store().openSession(user.id).token);

        JsonObject extra = new JsonObject();
        extra.addProperty("messageId", 1);
        extra.addProperty("messageType", 0);
        extra.addProperty("message", "您有一条新消息");
        Application app = RuntimeEnvironment.getApplication();
        JPushInterface.deliverCustomMessage(app, "您有一条新消息", extra.toString());
        // One idle of the main looper runs the work the delivery posted there before the
        // notifications are counted.
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification shows that the message was neither dropped nor shown twice.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
    }
}
