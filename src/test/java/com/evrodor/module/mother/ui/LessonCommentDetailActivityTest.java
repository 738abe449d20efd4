/*
 * Exercises the lesson comment page through the test backend. A top-level comment and one reply
 * are sent with the same API the lesson's list uses, then the page is opened through the router
 * and must show the reply. A reply submitted on the page must appear on screen, be logged by the
 * backend as a successful sendComment, and raise the comment's reply count to two. The private
 * send and countReplies helpers turn the asynchronous callbacks into blocking calls: each stores
 * its result in a one-element array and waits until it is filled.
 */
package com.evrodor.module.mother.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.evrodor.harness.AppHost;
import com.evrodor.harness.TestAccounts;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.model.lesson.LessonCommentApi;
import com.evrodor.module.base.model.vo.LessonComment;
import com.evrodor.module.base.route.MotherRouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import server.BackendServer;

/**
 * A lesson comment's page, reached through MotherRouter.openCommentDetail: it lists the replies the
 * comment has, and a reply written there is sent for the comment and shown at once.
 */
@RunWith(RobolectricTestRunner.class)
public class LessonCommentDetailActivityTest {

    @Test
    public void commentShowsItsRepliesAndTakesANewOne() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        TestAccounts.signIn(backend, "13800000902", 902);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LessonComment comment = send(host, "Is the second lesson out yet?", null);
        // Passing the first comment's id makes this a reply to it rather than a new top-level
        // comment.
        send(host, "Next Monday, I think", comment.id);

        Application app = RuntimeEnvironment.getApplication();
        // openCommentDetail only starts the activity. Robolectric records the intent on the
        // application's shadow, and the activity is built from that intent so it receives the
        // comment as the router packed it.
        MotherRouter.openCommentDetail(app, comment);
        LessonCommentDetailActivity detail = Robolectric.buildActivity(LessonCommentDetailActivity.class, Shadows.shadowOf(app).getNextStartedActivity()).setup().get();
        TestAccounts.waitFor(() -> AppHost.describe(detail).contains("Next Monday, I think"));
        assertTrue(AppHost.describe(detail), AppHost.describe(detail).contains("Next Monday, I think"));

        // Remembering the log size lets the check below look only at requests made after the
        // submit.
        int before = backend.store().log().size();
        detail.onSubmit("Thanks, see you there", null);
        TestAccounts.waitFor(() -> AppHost.describe(detail).contains("Thanks, see you there"));

        assertTrue(AppHost.describe(detail), AppHost.describe(detail).contains("Thanks, see you there"));
        // Log entries read as the path followed by the answer code. This requires a sendComment,
        // made after the submit, that came back with 00000.
        assertTrue(backend.store().log().stream().skip(before).anyMatch("/mc/comment/sendComment -> 00000"::equals));
        // Two replies: the one sent before the page opened and the one submitted on it.
        assertEquals(2, countReplies(host, comment.id));
    }

    private static int countReplies(Activity host, long commentId) throws Exception {
        // Starts at -1 because zero is a valid reply count; any answer, even an empty list, ends
        // the wait.
        int[] count = {-1};
        LessonCommentApi.loadFeedComments(host, commentId, 1, 20, new TypedApiCallback<java.util.List<LessonComment>>() {
            @Override
            public void onSuccess(ApiResponse<java.util.List<LessonComment>> response) {
                count[0] = response.getData().size();
            }
        });
        TestAccounts.waitFor(() -> count[0] >= 0);
        return count[0];
    }

    /** Sends a lesson comment (a reply when feedCommentId is given) as the lesson's comment list does. */
    private static LessonComment send(Activity host, String text, Long feedCommentId) throws Exception {
        LessonComment[] sent = new LessonComment[1];
        // Both comments go to lesson id 77. A null feedCommentId sends a top-level comment.
        LessonCommentApi.sendComment(host, text, 77L, feedCommentId, new TypedApiCallback<LessonComment>() {
            @Override
            public void onSuccess(ApiResponse<LessonComment> response) {
                sent[0] = response.getData();
            }

            @Override
            public void onError(ApiException e) {
                // An error answer is raised as an AssertionError carrying its detail, rather than
                // leaving sent empty without a word.
                throw new AssertionError(e.getDetail());
            }
        });
        TestAccounts.waitFor(() -> sent[0] != null);
        return sent[0];
    }
}
