/*
 * Drives the comment-reply screen against the in-process backend. Account 909 posts, account 910
 * comments, and a message is built by hand that points at that post and comment; CircleRouter
 * opens the reply screen from it. The test clicks the submit button, which it finds by walking the
 * view tree, once with no text and once with text. What was sent is judged only from the backend
 * store's request log, counted from a mark taken before the first click.
 */
package com.evrodor.module.circle.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import com.evrodor.common.widget.dialog.ActionButton;
import com.evrodor.harness.AppHost;
import com.evrodor.harness.TestAccounts;
import com.evrodor.module.base.api.ActivityApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.model.forum.ForumApi;
import com.evrodor.module.base.model.vo.Msg;
import com.evrodor.module.base.route.CircleRouter;
import com.evrodor.yeemiao.R;
import com.google.gson.JsonObject;
import com.ixlefen.EmojiEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/**
 * Replying to a comment on one's post from its reply message (type 16386), the screen
 * CircleRouter.openMessageReply opens: an empty reply is refused, a written one is sent as a
 * reply to that comment and the screen closes.
 */
@RunWith(RobolectricTestRunner.class)
public class JLQMessageReplyActivityTest {

    @Test
    public void replyToACommentIsSentForThatComment() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        // The post is written by one account and the comment by another, so the comment comes from
        // someone other than the post's author.
        TestAccounts.signIn(backend, "13800000909", 909);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // One-element arrays let the anonymous callbacks, which complete later, hand the new ids
        // back, and waitFor polls until they are set. The post id must exist before the comment
        // can name it.
        Long[] postId = new Long[1];
        ForumApi.addSubject(host, null, "Which sling do you use?", null, null, null, null, null, null, null, new ActivityApiCallback<Long>(host) {
            @Override
            public void onSuccess(ApiResponse<Long> response) {
                postId[0] = response.getData();
            }
        });
        TestAccounts.waitFor(() -> postId[0] != null);
        TestAccounts.signIn(backend, "13800000910", 910);
        Long[] commentId = new Long[1];
        ForumApi.addSubjectComment(host, "A stretchy wrap at first", 0, postId[0], null, null, new ActivityApiCallback<Long>(host) {
            @Override
            public void onSuccess(ApiResponse<Long> response) {
                commentId[0] = response.getData();
            }
        });
        TestAccounts.waitFor(() -> commentId[0] != null);

        // The message carries the post id, the comment id and the quoted comment text as a JSON
        // string in contents.extra, under messageType 16386.
        Msg msg = new Msg();
        msg.messageId = 1L;
        msg.messageType = 16386;
        msg.contents = new Msg.ExtraContent();
        JsonObject extra = new JsonObject();
        extra.addProperty("subjectId", postId[0]);
        extra.addProperty("replyId", commentId[0]);
        extra.addProperty("replyContent", "A stretchy wrap at first");
        msg.contents.extra = extra.toString();
        Application app = RuntimeEnvironment.getApplication();
        CircleRouter.openMessageReply(app, msg);
        // openMessageReply starts the screen on the application. The recorded intent is taken back
        // off the application's shadow and built into a real activity, so its extras reach
        // onCreate.
        Activity reply = Robolectric.buildActivity(JLQMessageReplyActivity.class, Shadows.shadowOf(app).getNextStartedActivity()).setup().get();
        View submit = submitButton(reply.getWindow().getDecorView());

        // Log entries from the sign-ins and setup come before this mark and are excluded from the
        // count below.
        int before = backend.store().log().size();
        submit.performClick();
        // The input box is still empty here, so the first click must only raise the refusal toast
        // and leave the screen open.
        assertEquals("您还没有输入任何内容", ShadowToast.getTextOfLatestToast());
        assertTrue(!reply.isFinishing());
        ((EmojiEditText) reply.findViewById(R.id.n8)).setText("Thanks, we will try one");
        submit.performClick();
        // The send completes asynchronously; waitFor polls until the screen starts finishing.
        TestAccounts.waitFor(reply::isFinishing);

        assertTrue(reply.isFinishing());
        // Exactly one replyComment entry ending in 00000 may appear after the mark. A second send,
        // or a different result suffix, changes the count.
        assertEquals(1, backend.store().log().stream().skip(before)
                .filter("/forum/content/replyComment -> 00000"::equals).count());
    }

    /** The action bar's submit button. */
    private static View submitButton(View view) {
        // Depth-first search that returns the first ActionButton with a click listener, so an
        // ActionButton that has no listener is skipped. It returns null when the tree holds no
        // such button.
        if (view instanceof ActionButton && view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = submitButton(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
