/*
 * Runs the test paper against projects seeded on the in-process backend. The first test builds the
 * account and child by hand in the store and signs in through AccountManager. It opens the paper
 * through the router and waits until the first question's title is on screen, checking that the
 * backend logged the question/next call. The second uses TestAccounts and checks that the next
 * button does nothing without a choice. It then picks the scoring option on the only question and
 * follows the finished activity to the result page, fetching that page over HTTP to check its
 * title and score.
 */
package com.evrodor.module.assessment.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.evrodor.harness.AppHost;
import com.evrodor.harness.TestAccounts;
import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.route.AssessmentRouter;
import com.evrodor.module.base.ui.WebActivity;
import com.evrodor.yeemiao.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import server.BackendServer;
import server.Store;

/**
 * The test paper, reached through AssessmentRouter, asks the published project's first question;
 * the last answer has the result scored and opens its page.
 */
@RunWith(RobolectricTestRunner.class)
public class AssessmentTestPaperActivityTest {

    @Test
    public void testPaperShowsTheFirstQuestion() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        // The password is stored as the upper-case hex MD5 of the plain text that loginWithPhone
        // is given later.
        Store.User user = backend.store().addUser("13800000031", BackendServer.md5Hex("123456").toUpperCase(), 0);
        JsonObject child = new JsonObject();
        child.addProperty("id", 31);
        child.addProperty("name", "Bao");
        child.addProperty("gender", 1);
        // The birthday uses the backend's date-time text form; id 31 is the child the paper is
        // opened for below.
        child.addProperty("birthday", "2026-01-01 00:00:00");
        user.children.add(child);
        JsonObject project = new JsonObject();
        project.addProperty("id", 9);
        project.addProperty("version", 1);
        project.addProperty("assessType", 1);
        project.addProperty("title", "Motor");
        JsonArray questions = new JsonArray();
        JsonObject q = new JsonObject();
        q.addProperty("id", 901);
        q.addProperty("questionNum", 1);
        q.addProperty("title", "Can the baby lift its head?");
        q.addProperty("optionType", 1);
        JsonArray options = new JsonArray();
        JsonObject yes = new JsonObject();
        yes.addProperty("num", "1");
        yes.addProperty("content", "Yes");
        yes.addProperty("score", 1);
        options.add(yes);
        q.add("options", options);
        questions.add(q);
        project.add("questions", questions);
        backend.assessments().addProject(project);
        boolean[] signedIn = new boolean[1];
        AccountManager.getInstance().loginWithPhone("13800000031", "123456", new ResultCallback<Void>() {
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
        // Arguments as passed: the analytics URL, child 31, 3, project 9 at version 1, and two
        // false flags; project and version match the seeded project, so question/next can find its
        // first question.
        AssessmentRouter.openTestPaper(app, UrlBuilder.createWithPath("test"), 31L, 3, 9L, 1, false, false);
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(AssessmentTestPaperActivity.class, intent).setup().get();
        // The question comes back from assess/question/next asynchronously, so the rendered text
        // is polled instead of being checked right after setup.
        waitFor(() -> AppHost.describe(activity).contains("Can the baby lift its head?"));

        // Each log line is a request path followed by the backend's reply code, and the test
        // expects exactly this line for the question request.
        assertTrue(AppHost.describe(activity), backend.store().log().contains("/assess/question/next -> 00000"));
        assertTrue(AppHost.describe(activity), AppHost.describe(activity).contains("Can the baby lift its head?"));
    }

    @Test
    public void lastAnswerOpensTheScoredResult() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        // signIn creates the account with child 1405003 and signs it in, in place of the first
        // test's manual setup.
        TestAccounts.signIn(backend, "13814050003", 1405003L);
        JsonObject project = new JsonObject();
        project.addProperty("id", 1405030);
        project.addProperty("version", 1);
        project.addProperty("assessType", 1);
        project.addProperty("title", "Sitting");
        JsonObject q = new JsonObject();
        q.addProperty("id", 140503);
        q.addProperty("questionNum", 1);
        q.addProperty("title", "Does the baby sit alone?");
        q.addProperty("optionType", 1);
        JsonArray options = new JsonArray();
        // Option 1 scores 3 and option 2 scores 0, so the maximum is 3 and choosing option 1 must
        // yield 3/3.
        for (int i = 1; i <= 2; i++) {
            JsonObject option = new JsonObject();
            option.addProperty("num", String.valueOf(i));
            option.addProperty("content", i == 1 ? "Yes" : "No");
            option.addProperty("score", i == 1 ? 3 : 0);
            options.add(option);
        }
        q.add("options", options);
        JsonArray questions = new JsonArray();
        questions.add(q);
        project.add("questions", questions);
        backend.assessments().addProject(project);
        Application app = RuntimeEnvironment.getApplication();
        AssessmentRouter.openTestPaper(app, UrlBuilder.createWithPath("test"), 1405003L, 3, 1405030L, 1, false, false);
        Activity activity = Robolectric.buildActivity(AssessmentTestPaperActivity.class, Shadows.shadowOf(app).getNextStartedActivity()).setup().get();
        waitFor(() -> AppHost.describe(activity).contains("Does the baby sit alone?"));

        // "next" with no option chosen sends nothing and stays on the question
        long asked = backend.store().log().stream().filter(line -> line.startsWith("/assess/question/next")).count();
        activity.findViewById(R.id.a11).performClick();
        // Advances the main looper by 300 ms so any delayed work the click posted has run before
        // the count is compared.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(asked, backend.store().log().stream().filter(line -> line.startsWith("/assess/question/next")).count());
        assertFalse(activity.isFinishing());

        // choosing "Yes" answers the last question: the result is scored and its page opened
        activity.findViewById(R.id.a7l).performClick();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        // The activity finishes only after the result has come back and its page has been started,
        // so waiting on isFinishing covers the round trip.
        waitFor(activity::isFinishing);
        // The backend logs the scored submission with project, child and score out of maximum; 3/3
        // confirms that option 1's score of 3 was counted.
        assertTrue(backend.store().log().toString(), backend.store().log().contains("assessment 1405030 answered for child 1405003: 3/3"));
        Intent page = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        String url = page.getStringExtra(WebActivity.EXTRA_URL);
        // The page URL must end with the project id as pid, tying the result page to project
        // 1405030.
        assertTrue(url, url.endsWith("&pid=1405030"));
        // The result URL is served by the in-process backend, so opening it reads the rendered
        // page, which must name the project and show the score.
        try (java.io.InputStream in = new URL(url).openStream()) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(html, html.contains("Sitting") && html.contains("3/3"));
        }
    }

    /**
     * Bounded poll of at most 600 passes, 25 ms apart, that idles the main looper between checks;
     * it returns without failing, so the following assertion reports what the screen showed.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 600 && !condition.call(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
    }
}
