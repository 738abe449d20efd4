/*
 * Exercises the ask-a-doctor screens under Robolectric against AppHost's in-process backend:
 * DoctorDetailActivity, PublishDocActivity and QuestionDetailActivity. openDoctor signs in a phone
 * with a child, turns the ask feature on in the served config, adds a doctor and opens its page
 * through DoctorRouter. openQuestion asks that doctor through AskDoctorApi and opens the
 * question's page. The tests cover the stored and listed question, refusal of empty or short
 * questions, the Back key with a focused reply box, deleting replies, and pages built from data
 * whose user or stats were removed by reflection.
 */
package com.evrodor.module.doctor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evrodor.harness.AppHost;
import com.evrodor.harness.TestAccounts;
import com.evrodor.module.base.api.ActivityApiCallback;
import com.evrodor.module.base.api.response.result.ResultReplyQuestion;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.model.askdoctor.AskDoctorApi;
import com.evrodor.module.base.model.config.AppConfig;
import com.evrodor.module.base.model.vo.QuesData;
import com.evrodor.module.base.route.DoctorRouter;
import com.evrodor.yeemiao.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

import server.BackendServer;

/** A doctor's page, reached through DoctorRouter, and asking that doctor a question from it. */
@RunWith(RobolectricTestRunner.class)
public class DoctorDetailActivityTest {

    @Test
    public void askedQuestionIsStoredAndListedOnTheDoctorsPage() throws Exception {
        BackendServer backend = AppHost.backend();
        Activity detail = openDoctor(backend, "13800000201", 201, "Dr Lin");
        TestAccounts.waitFor(() -> AppHost.describe(detail).contains("Dr Lin"));
        assertTrue(AppHost.describe(detail), AppHost.describe(detail).contains("Dr Lin"));

        Activity publish = openPublish(detail);
        // The backend log size before submitting is kept, so since() shows only what the publish
        // caused.
        int seen = backend.store().log().size();
        String question = "My baby has a slight fever after the shot, is that normal?";
        ((EditText) publish.findViewById(R.id.ze)).setText(question);
        submit(publish);
        // The form finishes once the question has been accepted.
        TestAccounts.waitFor(publish::isFinishing);

        assertTrue("the question is published", publish.isFinishing());
        // The new log entries must record the question as asked by the signed-in account.
        assertTrue(since(backend, seen).toString(), since(backend, seen).toString().contains("asked by account"));
        // A fresh doctor page built from the same intent loads again and must now list the
        // question.
        Activity again = Robolectric.buildActivity(DoctorDetailActivity.class, detail.getIntent()).setup().get();
        TestAccounts.waitFor(() -> AppHost.describe(again).contains(question));
        assertTrue(AppHost.describe(again), AppHost.describe(again).contains(question));
    }

    /** An empty question and one under ten characters are refused with a prompt; nothing is sent. */
    @Test
    public void emptyOrShortQuestionIsNotSent() throws Exception {
        BackendServer backend = AppHost.backend();
        Activity detail = openDoctor(backend, "13800000202", 202, "Dr Wu");
        TestAccounts.waitFor(() -> AppHost.describe(detail).contains("Dr Wu"));
        Activity publish = openPublish(detail);
        int seen = backend.store().log().size();

        // An empty box is refused at once with the nothing-entered toast.
        submit(publish);
        assertEquals("您还没有输入任何内容", ShadowToast.getTextOfLatestToast());
        ((EditText) publish.findViewById(R.id.ze)).setText("fever?");
        submit(publish);
        assertEquals(publish.getString(R.string.nk), ShadowToast.getTextOfLatestToast());

        // Neither attempt finished the form or added an ask entry to the backend log.
        assertFalse(publish.isFinishing());
        assertFalse(since(backend, seen).toString(), since(backend, seen).toString().contains("asked by account"));
    }

    /** A question put to the doctor opens, through DoctorRouter, on its own page showing what was asked. */
    @Test
    public void questionOpensItsDetail() throws Exception {
        BackendServer backend = AppHost.backend();
        Activity detail = openDoctor(backend, "13800000203", 203, "Dr Ma");
        String question = "Can the second dose wait a week because of a cold?";
        Activity page = openQuestion(detail, 203, question);
        TestAccounts.waitFor(() -> AppHost.describe(page).contains(question));

        assertTrue(AppHost.describe(page), AppHost.describe(page).contains(question));
    }

    /** Back on the asker's question page leaves it while the reply box has focus and no board is open. */
    @Test
    public void backLeavesTheQuestionWhileTheReplyBoxHasFocus() throws Exception {
        BackendServer backend = AppHost.backend();
        Activity detail = openDoctor(backend, "13800000204", 204, "Dr Qian");
        // The comment switch must be on in AppConfig before the question page opens, so the wait
        // keeps refreshing until it is seen.
        backend.store().putAppConfig("askdoctor_comment_switch", "1");
        TestAccounts.waitFor(() -> {
            AppConfig.getInstance().refresh();
            return AppConfig.getInstance().isAskDoctorCommentOpen();
        });
        Activity page = openQuestion(detail, 204, "Is a rash on the thigh after the shot normal?");
        View replyBox = page.findViewById(R.id.editText);
        // The reply box must be shown and laid out before focus is requested.
        TestAccounts.waitFor(() -> replyBox.isShown() && replyBox.getHeight() > 0);

        assertTrue("the reply box takes focus", replyBox.requestFocus());
        // Back is delivered in two passes, down and up. Each event goes first to the pre-IME path
        // of the view tree and reaches the activity only if that path did not consume it.
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            KeyEvent back = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
            if (!page.getWindow().getDecorView().dispatchKeyEventPreIme(back)) {
                page.dispatchKeyEvent(back);
            }
        }

        // The focused reply box must not swallow Back.
        assertTrue("Back leaves the question page", page.isFinishing());
    }

    /** The asker deletes a reply of their own: once the server has dropped it, it leaves the page. */
    @Test
    public void deletedReplyLeavesTheQuestionPage() throws Exception {
        BackendServer backend = AppHost.backend();
        Activity detail = openDoctor(backend, "13800000205", 205, "Dr Zhou");
        Activity first = openQuestion(detail, 205, "Should the second dose be put off for a cough?");
        boolean[] replied = new boolean[1];
        // The reply goes through the API, as the asker, before the page that lists it is built.
        AskDoctorApi.replyToQuestion(first, null, first.getIntent().getLongExtra("questionId", -1), null, null, "The cough has gone now", "Mum", null, new ActivityApiCallback<ResultReplyQuestion>(first) {
            @Override
            public void onSuccess(ApiResponse<ResultReplyQuestion> response) {
                replied[0] = true;
            }
        }, false);
        TestAccounts.waitFor(() -> replied[0]);
        // Built from the first page's intent, so it carries the same questionId and loads the new
        // reply.
        Activity page = Robolectric.buildActivity(QuestionDetailActivity.class, first.getIntent()).setup().get();
        TestAccounts.waitFor(() -> AppHost.describe(page).contains("The cough has gone now"));

        View row = AppHost.withText(page.getWindow().getDecorView(), "The cough has gone now");
        // Climbs from the reply text to the nearest ancestor holding a jc view, which belongs to
        // that reply's row.
        while (row.findViewById(R.id.jc) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.jc).performClick();
        // The first dialog offers 删除, and the second is confirmed with the R.string.es button.
        AppHost.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除").performClick();
        AppHost.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), page.getString(R.string.es)).performClick();
        // The reply leaves the page only after the server drops it, so the test waits for the text
        // to go.
        TestAccounts.waitFor(() -> !AppHost.describe(page).contains("The cough has gone now"));

        assertFalse(AppHost.describe(page), AppHost.describe(page).contains("The cough has gone now"));
    }

    /** A reply that comes without its author is listed, with no name. */
    @Test
    public void replyWithoutUserIsListed() throws Exception {
        BackendServer backend = AppHost.backend();
        Activity first = openQuestion(openDoctor(backend, "13800000206", 206, "Dr Sun"), 206, "Is swelling at the injection site normal?");
        long questionId = first.getIntent().getLongExtra("questionId", -1);
        reply(first, questionId, "It went down by the evening");
        // Removes the user from the stored reply in the backend's private map, so the page loads a
        // reply without an author.
        Map<Long, List<JsonObject>> replies = ReflectionHelpers.getField(backend.doctors, "replies");
        replies.get(questionId).get(0).remove("user");
        Activity page = Robolectric.buildActivity(QuestionDetailActivity.class, first.getIntent()).setup().get();
        TestAccounts.waitFor(() -> AppHost.describe(page).contains("It went down by the evening"));

        assertTrue(AppHost.describe(page), AppHost.describe(page).contains("It went down by the evening"));
    }

    /** A question that comes without its asker opens, with no reply box for the viewer. */
    @Test
    public void questionWithoutUserOpens() throws Exception {
        BackendServer backend = AppHost.backend();
        String question = "Can the vaccine be given with a runny nose?";
        Activity first = openQuestion(openDoctor(backend, "13800000207", 207, "Dr Xu"), 207, question);
        List<JsonObject> questions = ReflectionHelpers.getField(backend.doctors, "questions");
        // Removes the asker from the stored question whose id matches the page's questionId.
        for (JsonObject q : questions) {
            if (q.get("id").getAsLong() == first.getIntent().getLongExtra("questionId", -1)) {
                q.remove("user");
            }
        }
        Activity page = Robolectric.buildActivity(QuestionDetailActivity.class, first.getIntent()).setup().get();
        TestAccounts.waitFor(() -> AppHost.describe(page).contains(question));

        assertTrue(AppHost.describe(page), AppHost.describe(page).contains(question));
        // Without an asker, the viewer gets no visible reply box.
        assertFalse("no reply box", page.findViewById(R.id.editText).isShown());
    }

    /** A reply deleted from a question that came without stats leaves the page. */
    @Test
    public void deletedReplyLeavesAQuestionWithoutStats() throws Exception {
        BackendServer backend = AppHost.backend();
        Activity first = openQuestion(openDoctor(backend, "13800000208", 208, "Dr He"), 208, "Should a fever delay the booster by a week?");
        reply(first, first.getIntent().getLongExtra("questionId", -1), "The fever is gone today");
        Activity page = Robolectric.buildActivity(QuestionDetailActivity.class, first.getIntent()).setup().get();
        TestAccounts.waitFor(() -> AppHost.describe(page).contains("The fever is gone today"));
        ((QuesData) ReflectionHelpers.getField(page, "question")).stats = null;

        View row = AppHost.withText(page.getWindow().getDecorView(), "The fever is gone today");
        while (row.findViewById(R.id.jc) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.jc).performClick();
        AppHost.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除").performClick();
        AppHost.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), page.getString(R.string.es)).performClick();
        TestAccounts.waitFor(() -> !AppHost.describe(page).contains("The fever is gone today"));

        assertFalse(AppHost.describe(page), AppHost.describe(page).contains("The fever is gone today"));
    }

    /** The asker replies to the question through the API and waits for the answer. */
    private static void reply(Activity page, long questionId, String text) throws Exception {
        // The one-element array carries the callback's outcome out of the anonymous class for
        // waitFor.
        boolean[] replied = new boolean[1];
        AskDoctorApi.replyToQuestion(page, null, questionId, null, null, text, "Mum", null, new ActivityApiCallback<ResultReplyQuestion>(page) {
            @Override
            public void onSuccess(ApiResponse<ResultReplyQuestion> response) {
                replied[0] = true;
            }
        }, false);
        TestAccounts.waitFor(() -> replied[0]);
    }

    /** Signs in, turns the ask switch on as the app's config load does, and opens the doctor's page by id. */
    private static Activity openDoctor(BackendServer backend, String phone, long childId, String name) throws Exception {
        AppHost.registerRoutes();
        TestAccounts.signIn(backend, phone, childId);
        // The ask switch is served by the backend's config, which AppConfig then has to load.
        backend.store().putAppConfig("askdoctor_ask_switch", "1");
        // a load already under way (the start's) is joined, so the config is asked for again until the switch arrives
        TestAccounts.waitFor(() -> {
            AppConfig.getInstance().refresh();
            return AppConfig.getInstance().isAskDoctorAskOpen();
        });
        assertTrue("the ask switch is on", AppConfig.getInstance().isAskDoctorAskOpen());
        JsonObject doctor = new JsonObject();
        doctor.addProperty("name", name);
        doctor.addProperty("introduction", "Paediatrics");
        doctor.addProperty("sectionId", 1);
        // addDoctor returns the id that the router opens.
        long doctorId = backend.doctors.addDoctor(doctor, null);

        Application app = RuntimeEnvironment.getApplication();
        DoctorRouter.openDoctorDetailById(app, doctorId, false);
        // The router may start the page after other work, so the test waits before taking the
        // intent.
        TestAccounts.waitFor(() -> Shadows.shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        assertNotNull("the doctor's page is opened", intent);
        return Robolectric.buildActivity(DoctorDetailActivity.class, intent).setup().get();
    }

    /** Asks the page's doctor the question for the child, and opens it on its own page through DoctorRouter. */
    private static Activity openQuestion(Activity detail, long childId, String question) throws Exception {
        // The doctor page's intent carries the DBDoctor under "doctor", and its id is where the
        // question goes.
        long doctorId = ((com.evrodor.module.base.model.db.DBDoctor) detail.getIntent().getSerializableExtra("doctor")).getId();
        Long[] asked = new Long[1];
        AskDoctorApi.askDoctorQuestion(detail, childId, question, doctorId, null, "Mum", null, new ActivityApiCallback<Long>(detail) {
            @Override
            public void onSuccess(ApiResponse<Long> response) {
                asked[0] = response.getData();
            }
        });
        TestAccounts.waitFor(() -> asked[0] != null);
        Application app = RuntimeEnvironment.getApplication();
        // The id returned by the ask reply becomes the intent's questionId, which the tests read
        // later.
        DoctorRouter.openQuestionDetail(app, asked[0], doctorId, false);
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(QuestionDetailActivity.class, intent).setup().get();
    }

    private static Activity openPublish(Activity detail) {
        // Clicking gd on the doctor page starts the question form, and the intent it starts builds
        // a real form.
        detail.findViewById(R.id.gd).performClick();
        Intent intent = Shadows.shadowOf(detail).getNextStartedActivity();
        assertNotNull("the ask button opens the question form", intent);
        return Robolectric.buildActivity(PublishDocActivity.class, intent).setup().get();
    }

    private static void submit(Activity publish) {
        // The 提交 label can sit inside a clickable parent, so the search climbs to the first
        // ancestor with a click listener.
        View submit = withText(publish.getWindow().getDecorView(), "提交");
        while (!submit.hasOnClickListeners()) {
            submit = (View) submit.getParent();
        }
        submit.performClick();
    }

    /**
     * Depth-first search that returns the first visible TextView whose text equals the given
     * string. Only the TextView's own visibility is checked, not that of its ancestors.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Returns the log entries added after the first seen ones. The sublist is backed by the log,
     * and callers read it at once.
     */
    private static List<String> since(BackendServer backend, int seen) {
        List<String> log = backend.store().log();
        return log.subList(seen, log.size());
    }
}
