/*
 * Runs the message-reply screen against the in-process backend. Each test signs in, opens
 * MessageReplyActivity through DoctorRouter.openMessageReply, finds the submit control by its
 * visible text and clicks it. It then checks the toast, whether the screen finishes, and what the
 * backend's request log and reply listing hold. The first test creates a real question through
 * AskDoctorApi so the message's extra JSON can point at it. Asynchronous API results come back
 * through one-element arrays filled in callbacks and polled with TestAccounts.waitFor.
 */
package com.evrodor.module.message.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evrodor.harness.AppHost;
import com.evrodor.harness.TestAccounts;
import com.evrodor.module.base.api.ActivityApiCallback;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.model.askdoctor.AskDoctorApi;
import com.evrodor.module.base.model.vo.Msg;
import com.evrodor.module.base.model.vo.Reply;
import com.evrodor.module.base.route.DoctorRouter;
import com.evrodor.yeemiao.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.BackendServer;

/**
 * Replying to a doctor's message from the message list: the list's reply action opens the screen
 * through DoctorRouter.openMessageReply; an empty reply is refused on the spot, a written one is
 * stored under the parent's question at the backend and the screen closes.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageReplyActivityTest {

    @Test
    public void replyToADoctorsMessageIsStoredUnderTheQuestion() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        Application app = RuntimeEnvironment.getApplication();
        // The same number given to signIn is passed to askQuickQuestion below.
        TestAccounts.signIn(backend, "13915160041", 915161L);

        // A one-element array lets the anonymous callback, which may only capture effectively
        // final locals, hand the new question's id back to the test.
        Long[] questionId = new Long[1];
        AskDoctorApi.askQuickQuestion(null, 915161L, "宝宝发烧能打疫苗吗", null, null, "Bao妈妈", null, null, new ActivityApiCallback<Long>(null) {
            @Override
            public void onSuccess(ApiResponse<Long> response) {
                questionId[0] = response.getData();
            }
        });
        // The id must be known before the extra JSON is built; without this wait the string would
        // read "subjectId":null.
        TestAccounts.waitFor(() -> questionId[0] != null);

        // Only the extra JSON ties this message to the question, through subjectId; the reply ends
        // up under that question, so the screen reads the id from there.
        Msg message = new Msg();
        message.messageId = 1L;
        message.messageType = 12291;
        message.contents = new Msg.ExtraContent();
        message.contents.extra = "{\"subjectId\":" + questionId[0] + ",\"replyType\":3}";
        DoctorRouter.openMessageReply(app, message);
        // Robolectric records started intents instead of launching them, so the intent is taken
        // back here, its target is checked and the screen is built from it.
        Intent started = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(MessageReplyActivity.class.getName(), started.getComponent().getClassName());
        // setup() drives the activity through create, start and resume, so its views and listeners
        // exist before the clicks below.
        Activity screen = Robolectric.buildActivity(MessageReplyActivity.class, started).setup().get();

        // The visible "提交" text may sit on a view without a click listener, so the loop climbs to
        // the nearest ancestor that has one; if no view carries the text, withText returns null
        // and the loop throws.
        View submit = withText(screen.getWindow().getDecorView(), "提交");
        while (!submit.hasOnClickListeners()) {
            submit = (View) submit.getParent();
        }
        // Remembering the log length lets the last check count only requests made after this
        // point, including any the empty click might have sent.
        int seen = backend.store().log().size();
        // With the input still empty the click must be refused on the spot: a toast appears and
        // the screen stays open.
        submit.performClick();
        assertEquals("您还没有输入任何内容", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        ((EditText) screen.findViewById(R.id.et_message_reply)).setText("谢谢医生，已经退烧了");
        submit.performClick();
        // Polls until the screen finishes; the assert that follows reports
        // AppHost.describe(screen) as its message when the wait timed out.
        TestAccounts.waitFor(screen::isFinishing);
        assertTrue(AppHost.describe(screen), screen.isFinishing());

        // Java forbids creating an array of List<Reply>, so a wildcard array holds the result and
        // the element is cast to Reply when read.
        List<?>[] replies = new List<?>[1];
        AskDoctorApi.getReplies(null, questionId[0], null, 1, 20, new TypedApiCallback<List<Reply>>() {
            @Override
            public void onSuccess(ApiResponse<List<Reply>> response) {
                replies[0] = response.getData();
            }
        });
        TestAccounts.waitFor(() -> replies[0] != null);
        // Exactly one reply is stored, and exactly one reply request appears in the log after
        // seen, so the refused empty click sent nothing.
        assertEquals(1, replies[0].size());
        assertEquals("谢谢医生，已经退烧了", ((Reply) replies[0].get(0)).content);
        assertEquals(1, backend.store().log().subList(seen, backend.store().log().size()).stream().filter(l -> l.startsWith("/askDoctor/content/reply")).count());
    }

    @Test
    public void replyWithoutAMessageClosesAndARefusedReplyKeepsTheScreenAndText() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        Application app = RuntimeEnvironment.getApplication();
        TestAccounts.signIn(backend, "13915160042", 915162L);

        // A null message gives the screen nothing to answer, and the test expects it to finish
        // during setup.
        DoctorRouter.openMessageReply(app, null);
        Activity empty = Robolectric.buildActivity(MessageReplyActivity.class, Shadows.shadowOf(app).getNextStartedActivity()).setup().get();
        assertTrue(empty.isFinishing());

        Msg message = new Msg();
        message.messageId = 2L;
        message.messageType = 12291;
        message.contents = new Msg.ExtraContent();
        // This extra has no replyType, and no question was created with this subjectId here, so
        // the backend is expected to refuse the reply.
        message.contents.extra = "{\"subjectId\":987654321}";
        DoctorRouter.openMessageReply(app, message);
        Activity screen = Robolectric.buildActivity(MessageReplyActivity.class, Shadows.shadowOf(app).getNextStartedActivity()).setup().get();
        ((EditText) screen.findViewById(R.id.et_message_reply)).setText("还在吗");
        View submit = withText(screen.getWindow().getDecorView(), "提交");
        while (!submit.hasOnClickListeners()) {
            submit = (View) submit.getParent();
        }
        int seen = backend.store().log().size();
        submit.performClick();
        // Waits until the reply request has reached the backend, then, below, for a toast whose
        // text differs from the empty-input warning.
        TestAccounts.waitFor(() -> backend.store().log().subList(seen, backend.store().log().size()).stream().anyMatch(l -> l.startsWith("/askDoctor/content/reply")));
        TestAccounts.waitFor(() -> ShadowToast.getTextOfLatestToast() != null && !"您还没有输入任何内容".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the screen stays open and the typed text is kept.
        assertFalse(screen.isFinishing());
        assertEquals("还在吗", ((EditText) screen.findViewById(R.id.et_message_reply)).getText().toString());
    }

    /**
     * A depth-first, pre-order search that returns the first visible TextView whose text equals
     * the given string. contentEquals also matches styled CharSequence text. Visibility is checked
     * only on the TextView itself, so children of hidden groups are still searched. It returns
     * null when nothing matches.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
