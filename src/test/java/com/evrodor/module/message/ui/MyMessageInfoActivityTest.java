/*
 * Tests the message home against the in-process backend. setUp creates a new user and stores its
 * id and a session token in AccountManager, so the app's requests run as that user. reply() places
 * a message for that user through backend.messages. Each test then opens the home through
 * MessageRouter, builds whichever activity was started and polls AppHost.describe until the
 * backend's content appears. It then clicks rows or tabs and checks the read flag or the newly
 * shown list.
 */
package com.evrodor.module.message.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.evrodor.harness.AppHost;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.messaging.NoticeCode;
import com.evrodor.module.base.route.MessageRouter;
import com.evrodor.yeemiao.R;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import server.BackendServer;
import server.MessageEndpoints;
import server.Store;

/**
 * The message home (MyMessageInfoActivity, reached through MessageRouter as the "mine" menu and
 * the pushes open it): its personal tab's article and consult pages and its system tab list the
 * signed-in user's messages from the backend; opening one marks it read there.
 */
@RunWith(RobolectricTestRunner.class)
public class MyMessageInfoActivityTest {

    private BackendServer backend;
    private Store.User user;
    private Application app;

    @Before
    public void setUp() throws Exception {
        backend = AppHost.backend();
        AppHost.registerRoutes();
        app = RuntimeEnvironment.getApplication();
        // Each setUp gets a different phone string: "139" followed by a number from 100000000 to
        // 199999999 when nanoTime is non-negative.
        user = backend.store().addUser("139" + (System.nanoTime() % 100000000L + 100000000L), null, 0);
        // The user id and the session token are both stored; the backend opens the session, so the
        // app's calls authenticate against it.
        AccountManager.getInstance().getUser().storeUserId(user.id);
        AccountManager.getInstance().getUser().storeToken(backend.store().openSession(user.id).token);
    }

    /**
     * Builds the message body the home renders. The reply details go into a JSON object that is
     * serialized to a string and nested under contents.extra, with subjectId fixed at 7. The sent
     * message is returned so tests can look up its read flag by messageId.
     */
    private MessageEndpoints.Message reply(int type, String name, String content, String target, int replyType) {
        JsonObject extra = new JsonObject();
        extra.addProperty("subjectId", 7);
        extra.addProperty("replyName", name);
        extra.addProperty("replyContent", content);
        extra.addProperty("replyDate", "2026-12-01 10:00:00");
        extra.addProperty("targetContent", target);
        extra.addProperty("replyType", replyType);
        JsonObject contents = new JsonObject();
        contents.addProperty("message", content);
        contents.addProperty("extra", extra.toString());
        return backend.messages.send(user.id, type, contents);
    }

    /**
     * Takes the last intent the router started and builds that activity by class name. It works
     * whichever screen was started, and throws if none was.
     */
    private Activity open() throws Exception {
        Intent started = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
    }

    /**
     * Polls at most 60 times, 100 ms apart, which is about six seconds, and idles the main looper
     * between polls so posted UI work runs. On timeout it returns quietly and the next assert
     * reports the failure.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 60 && !condition.call(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void consultPushOpensTheConsultPageAndReadingMarksTheReplyRead() throws Exception {
        MessageEndpoints.Message sent = reply(12293, "王医生", "可以按时接种", "发烧能打疫苗吗", 2);
        MessageRouter.openMsgHomeType7(app, false);
        Activity home = open();
        // The list loads asynchronously, so the test waits for the reply text before reading the
        // whole screen once.
        waitFor(() -> AppHost.describe(home).contains("可以按时接种"));
        String shown = AppHost.describe(home);
        assertTrue(shown, shown.contains("王医生") && shown.contains("我的回复:发烧能打疫苗吗"));

        // findViewById returns the first matching row; only one message exists in this test.
        View row = home.findViewById(R.id.message_item_content_layout);
        row.performClick();
        // The click is expected to mark the message read at the backend, which is polled until its
        // flag turns true.
        waitFor(() -> backend.messages.message(sent.messageId).read);
        assertTrue(backend.messages.message(sent.messageId).read);
    }

    @Test
    public void articlePageListsCommentRepliesOnlyAndSystemTabListsSystemMessages() throws Exception {
        // Three messages of different types are placed for the user. The article page must list
        // only the first, while the system notice appears only after the second click.
        reply(8195, "李妈妈", "写得真好", "宝宝第一次打疫苗", 1);
        reply(12293, "王医生", "可以按时接种", "发烧能打疫苗吗", 2);
        JsonObject system = new JsonObject();
        system.addProperty("message", "系统升级通知");
        backend.messages.send(user.id, NoticeCode.TYPE_SYSTEM, system);

        MessageRouter.openMsgHome(app, false);
        Activity home = open();
        waitFor(() -> AppHost.describe(home).contains("写得真好"));
        String shown = AppHost.describe(home);
        assertTrue(shown, shown.contains("我的文章:宝宝第一次打疫苗"));
        assertFalse(shown, shown.contains("可以按时接种"));

        home.findViewById(R.id.zj).performClick();
        // Waits for the system notice to appear after the click switches the view.
        waitFor(() -> AppHost.describe(home).contains("系统升级通知"));
        assertTrue(AppHost.describe(home), AppHost.describe(home).contains("系统升级通知"));
    }
}
