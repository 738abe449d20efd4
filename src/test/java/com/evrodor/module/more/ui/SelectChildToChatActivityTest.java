/*
 * Checks that choosing a child on SelectChildToChatActivity starts ChatActivity with that child's
 * page and closes the chooser. The backend user holds one child with id 63, and the test signs in
 * through AccountManager, waiting for the callback. It then launches the chooser with that id in
 * childIds, taps tv_ok and polls for the started chat Intent. The page is read from the chat
 * Intent's params JSON.
 */
package com.evrodor.module.more.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.evrodor.harness.AppHost;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.yeemiao.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import server.BackendServer;
import server.Store;

/**
 * Choosing a child to talk to customer service about: the chat opens with the page of that child
 * that the backend hands out for the agent, and the chooser closes.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectChildToChatActivityTest {

    @Test
    public void chosenChildOpensTheChatWithItsPage() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        // The stored password is the upper-case MD5 hex of the plain password that loginWithPhone
        // sends below, so the two must stay in step.
        Store.User user = backend.store().addUser("13800000063", BackendServer.md5Hex("123456").toUpperCase(), 0);
        JsonObject child = new JsonObject();
        child.addProperty("id", 63);
        child.addProperty("name", "Bao");
        child.addProperty("gender", 1);
        child.addProperty("birthday", "2026-01-01 00:00:00");
        // The child is added before sign-in; its id 63 is the one passed in childIds and the one
        // expected in the page.
        user.children.add(child);
        boolean[] signedIn = new boolean[1];
        AccountManager.getInstance().loginWithPhone("13800000063", "123456", new ResultCallback<Void>() {
            @Override
            public void onSuccess(int code, Void data, boolean fromCache) {
                signedIn[0] = true;
            }

            @Override
            public void onFail(int code, String msg) {
                throw new AssertionError(msg);
            }
        });
        waitFor(() -> signedIn[0]);
        Application app = RuntimeEnvironment.getApplication();
        ArrayList<Long> ids = new ArrayList<>();
        ids.add(63L);
        // childIds travels as an ArrayList<Long>, a Serializable extra.
        Intent intent = new Intent(app, SelectChildToChatActivity.class).putExtra("childIds", ids);
        Activity activity = Robolectric.buildActivity(SelectChildToChatActivity.class, intent).setup().get();

        activity.findViewById(R.id.tv_ok).performClick();
        Intent[] chat = new Intent[1];
        waitFor(() -> (chat[0] = Shadows.shadowOf(app).getNextStartedActivity()) != null);

        assertEquals(ChatActivity.class.getName(), chat[0].getComponent().getClassName());
        // params is a JSON array, and the page is the value string of its first object.
        String page = JsonParser.parseString(chat[0].getStringExtra("params")).getAsJsonArray().get(0).getAsJsonObject().get("value").getAsString();
        assertTrue(page, page.contains("childId=63"));
        // isFinishing shows that the chooser closed itself after starting the chat.
        assertTrue(activity.isFinishing());
    }

    /**
     * Checks the condition, then sleeps 25 ms and runs pending main-looper tasks, for at most 600
     * rounds (about 15 seconds). It returns without error when time runs out, so the caller's
     * assertions report the failure.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 600 && !condition.call(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
    }
}
