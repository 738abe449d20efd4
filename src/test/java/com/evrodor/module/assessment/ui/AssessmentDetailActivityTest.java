/*
 * Checks the assessment detail screen against projects seeded on the in-process backend. The
 * router is given the Application, so its intent is read back from the application's shadow, and
 * the activity is built with it. The test then polls the rendered text until the backend's reply
 * has arrived. The first test follows the start button into the test paper and checks every extra
 * it carries. The second asks for an id the backend never received and expects the backend's
 * message on screen.
 */
package com.evrodor.module.assessment.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.evrodor.harness.AppHost;
import com.evrodor.harness.TestAccounts;
import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.module.base.route.AssessmentRouter;
import com.evrodor.yeemiao.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

import server.BackendServer;

/**
 * An assessment's detail (AssessmentRouter.openDetail, as the list and the growth archive open it)
 * shows the project from assess/project/detail; with no history its history entry stays hidden, and
 * for the account's only child the start button opens the test paper at the child's age. A project
 * the backend doesn't hold shows the backend's message.
 */
@RunWith(RobolectricTestRunner.class)
public class AssessmentDetailActivityTest {

    @Test
    public void startOpensThePaperForTheOnlyChild() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        TestAccounts.signIn(backend, "13814050004", 1405004L);
        JsonObject project = new JsonObject();
        project.addProperty("id", 1405040);
        project.addProperty("version", 2);
        project.addProperty("assessType", 1);
        project.addProperty("title", "Crawling");
        // The remark carries HTML bold tags, and the later check looks for the sentence without
        // them, so the screen must render the markup rather than show the tags.
        project.addProperty("remark", "Ten questions about <b>crawling</b>");
        project.add("questions", new JsonArray());
        backend.assessments().addProject(project);
        Application app = RuntimeEnvironment.getApplication();

        AssessmentRouter.openDetail(app, 1405040L, -1, UrlBuilder.createWithPath("test"), true);
        Activity detail = Robolectric.buildActivity(AssessmentDetailActivity.class, Shadows.shadowOf(app).getNextStartedActivity()).setup().get();
        TestAccounts.waitFor(() -> AppHost.describe(detail).contains("Ten questions about crawling"));
        assertTrue(AppHost.describe(detail), AppHost.describe(detail).contains("Ten questions about crawling"));
        // r_ is the history entry; this child has no finished assessment, so it must not be
        // visible, and either GONE or INVISIBLE passes.
        assertTrue(detail.findViewById(R.id.r_).getVisibility() != View.VISIBLE);

        // With exactly one child on the account, the click is expected to start the paper directly
        // with no picker in between; the start is polled because it may follow asynchronous work.
        detail.findViewById(R.id.ads).performClick();
        Intent[] started = new Intent[1];
        TestAccounts.waitFor(() -> (started[0] = Shadows.shadowOf(detail).getNextStartedActivity()) != null);
        assertEquals(AssessmentTestPaperActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals(1405040L, started[0].getLongExtra("id", -1));
        // the version the backend returned, not the -1 the route carried
        assertEquals(2, started[0].getIntExtra("version", -1));
        // childId must be the id TestAccounts.signIn gave the account's only child.
        assertEquals(1405004L, started[0].getLongExtra("childId", -1));
        // the child (TestAccounts) was born on 2026-01-01
        assertEquals(ChronoUnit.MONTHS.between(LocalDate.of(2026, 1, 1), LocalDate.now()), started[0].getIntExtra("month", -1));
    }

    @Test
    public void unknownProjectShowsTheBackendsMessage() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        TestAccounts.signIn(backend, "13814050005", 1405005L);
        Application app = RuntimeEnvironment.getApplication();

        // Project 1405049 was never added to the backend, so assess/project/detail fails, and the
        // screen must show the backend's message text exactly as sent.
        AssessmentRouter.openDetail(app, 1405049L, 1, UrlBuilder.createWithPath("test"), true);
        Activity detail = Robolectric.buildActivity(AssessmentDetailActivity.class, Shadows.shadowOf(app).getNextStartedActivity()).setup().get();
        TestAccounts.waitFor(() -> AppHost.describe(detail).contains("评估项目不存在"));
        assertTrue(AppHost.describe(detail), AppHost.describe(detail).contains("评估项目不存在"));
    }
}
