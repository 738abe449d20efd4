/*
 * Exercises the assessment history flow on the in-process backend. Each test seeds a one-question
 * project and finishes it by sending the final answer through
 * AssessmentRepository.loadNextQuestion. It then opens the detail, waits for the history entry to
 * turn visible, and follows it into the history list. The first test checks the single child's
 * row, and that tapping it opens the result URL the backend returned. The second gives two
 * children long histories, taps both expand rows, and checks the adapter's flattened row types so
 * that each child's results stay under that child.
 */
package com.evrodor.module.assessment.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.harness.AppHost;
import com.evrodor.harness.TestAccounts;
import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.module.base.api.response.result.ResultAssessment;
import com.evrodor.module.base.model.assessment.AssessmentRepository;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.vo.AssessmentQuestionAnswer;
import com.evrodor.module.base.route.AssessmentRouter;
import com.evrodor.module.base.ui.WebActivity;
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
import java.util.Collections;

import server.BackendServer;

/**
 * After a finished assessment, its detail shows the history entry; the history list
 * (assess/user/historyGroupByChild/list) shows the child with its result, which opens the result page.
 */
@RunWith(RobolectricTestRunner.class)
public class AssessmentHistoryListActivityTest {

    @Test
    public void historyListsTheChildsResult() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        TestAccounts.signIn(backend, "13814050002", 1405002L);
        JsonObject project = new JsonObject();
        project.addProperty("id", 1405020);
        project.addProperty("version", 1);
        project.addProperty("assessType", 2);
        project.addProperty("title", "Language");
        project.addProperty("remark", "Talking and listening");
        JsonObject q = new JsonObject();
        q.addProperty("id", 140502);
        q.addProperty("questionNum", 1);
        q.addProperty("title", "Does the baby babble?");
        q.addProperty("optionType", 1);
        JsonObject yes = new JsonObject();
        yes.addProperty("num", "1");
        yes.addProperty("content", "Yes");
        yes.addProperty("score", 2);
        JsonArray options = new JsonArray();
        options.add(yes);
        q.add("options", options);
        JsonArray questions = new JsonArray();
        questions.add(q);
        project.add("questions", questions);
        backend.assessments().addProject(project);
        // the last answer, sent the way the test paper sends it, finishes the assessment
        String[] resultUrl = new String[1];
        // Child 1405002, project 1405020 at version 1, question 140502, and option num 1 for
        // question number 1; since 140502 is the project's only question, the backend scores the
        // answer and returns a result URL.
        AssessmentRepository.getInstance().loadNextQuestion(1405002L, 1405020L, 1, 140502L, false,
                Collections.singletonList(new AssessmentQuestionAnswer(1, "1")), new ResultCallback<ResultAssessment>() {
                    @Override
                    public void onSuccess(int code, ResultAssessment data, boolean fromCache) {
                        resultUrl[0] = data.resultUrl;
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        // Throwing here reports the backend's message rather than leaving
                        // resultUrl null until waitFor runs out.
                        throw new AssertionError(msg);
                    }
                });
        TestAccounts.waitFor(() -> resultUrl[0] != null);
        Application app = RuntimeEnvironment.getApplication();

        AssessmentRouter.openDetail(app, 1405020L, 1, UrlBuilder.createWithPath("test"), true);
        Activity detail = Robolectric.buildActivity(AssessmentDetailActivity.class, Shadows.shadowOf(app).getNextStartedActivity()).setup().get();
        View historyEntry = detail.findViewById(R.id.r_);
        // The entry is shown only once the detail learns that the child has history, which arrives
        // asynchronously, so its visibility is polled.
        TestAccounts.waitFor(() -> historyEntry.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, historyEntry.getVisibility());
        historyEntry.performClick();
        // The click starts the list at once, so the intent is read without polling.
        Intent history = Shadows.shadowOf(detail).getNextStartedActivity();
        assertEquals(AssessmentHistoryListActivity.class.getName(), history.getComponent().getClassName());

        Activity activity = Robolectric.buildActivity(AssessmentHistoryListActivity.class, history).setup().get();
        View list = activity.findViewById(R.id.xn);
        View[] row = new View[1];
        // Each poll lays the RecyclerView out at 1080x1920 so it binds rows, then looks for the
        // first view with id le, which the test taps as the child's result row.
        TestAccounts.waitFor(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            return (row[0] = list.findViewById(R.id.le)) != null;
        });
        // the child's name and the result's month age (the child, TestAccounts, was born on 2026-01-01)
        String age = ChronoUnit.MONTHS.between(LocalDate.of(2026, 1, 1), LocalDate.now()) + "个月";
        // describe gives the activity's rendered text; both the child's name and the month count
        // with its suffix must appear somewhere in it.
        String shown = AppHost.describe(activity);
        assertTrue(shown, shown.contains("Bao") && shown.contains(age));

        row[0].performClick();
        // The row opens WebActivity with exactly the URL the backend returned when the assessment
        // was finished above.
        Intent page = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(resultUrl[0], page.getStringExtra(WebActivity.EXTRA_URL));
    }

    /** With two children's long histories, opening the first child's earlier results and then the second's lists each under its own child. */
    @Test
    public void openingTwoChildrensEarlierResultsListsEachUnderItsChild() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        // signIn is given two child ids here, so the account holds two children, 1405017 and
        // 1405018.
        TestAccounts.signIn(backend, "13814050017", 1405017L, 1405018L);
        JsonObject project = new JsonObject();
        project.addProperty("id", 1405070);
        project.addProperty("version", 1);
        project.addProperty("assessType", 2);
        project.addProperty("title", "Motor");
        project.addProperty("remark", "Moving about");
        JsonObject q = new JsonObject();
        q.addProperty("id", 140507);
        q.addProperty("questionNum", 1);
        q.addProperty("title", "Does the baby crawl?");
        q.addProperty("optionType", 1);
        JsonObject yes = new JsonObject();
        yes.addProperty("num", "1");
        yes.addProperty("content", "Yes");
        yes.addProperty("score", 2);
        JsonArray options = new JsonArray();
        options.add(yes);
        q.add("options", options);
        JsonArray questions = new JsonArray();
        questions.add(q);
        project.add("questions", questions);
        backend.assessments().addProject(project);
        // the first child is assessed 12 times (7 results behind its expand row), the second 6 times (1)
        for (int i = 0; i < 18; i++) {
            // A fresh flag on each pass keeps an earlier success from satisfying a later wait.
            boolean[] done = new boolean[1];
            AssessmentRepository.getInstance().loadNextQuestion(i < 12 ? 1405017L : 1405018L, 1405070L, 1, 140507L, false,
                    Collections.singletonList(new AssessmentQuestionAnswer(1, "1")), new ResultCallback<ResultAssessment>() {
                        @Override
                        public void onSuccess(int code, ResultAssessment data, boolean fromCache) {
                            done[0] = true;
                        }

                        @Override
                        public void onFail(int code, String msg) {
                            throw new AssertionError(msg);
                        }
                    });
            TestAccounts.waitFor(() -> done[0]);
        }
        Application app = RuntimeEnvironment.getApplication();
        AssessmentRouter.openDetail(app, 1405070L, 1, UrlBuilder.createWithPath("test"), true);
        Activity detail = Robolectric.buildActivity(AssessmentDetailActivity.class, Shadows.shadowOf(app).getNextStartedActivity()).setup().get();
        View historyEntry = detail.findViewById(R.id.r_);
        TestAccounts.waitFor(() -> historyEntry.getVisibility() == View.VISIBLE);
        historyEntry.performClick();
        Activity activity = Robolectric.buildActivity(AssessmentHistoryListActivity.class, Shadows.shadowOf(detail).getNextStartedActivity()).setup().get();
        RecyclerView list = activity.findViewById(R.id.xn);
        // Two expand rows, one for each child, show that the first page of both histories has been
        // bound.
        TestAccounts.waitFor(() -> expandRows(list).size() == 2);

        // Each click loads that child's earlier results. The test waits again for two expand rows
        // before the next click, so the second tap lands on a view from the refreshed layout.
        expandRows(list).get(0).performClick();
        TestAccounts.waitFor(() -> expandRows(list).size() == 2);
        expandRows(list).get(1).performClick();
        TestAccounts.waitFor(() -> expandRows(list).size() == 2);

        // rows by type: 1 a child, 2 or 3 a result, 4 an expand row; the second child's six results stand between it and its expand row
        StringBuilder types = new StringBuilder();
        // Reads every adapter position, not only the attached views. It maps type 3 to 2 and any
        // non-positive type to 0, so both result types compare alike; types 1,2,3,4 become "1224".
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            int type = list.getAdapter().getItemViewType(i);
            types.append(type == 3 ? 2 : type > 0 ? type : 0);
        }
        // Expected run: the first child, its 12 results and its expand row, then the second child,
        // its 6 results and its expand row; contains lets other rows stand before or after this
        // run.
        assertTrue(types.toString(), types.toString().contains("1" + "222222222222" + "4" + "1" + "222222" + "4"));
    }

    /** The expand rows the list shows, laid out on a tall screen, in order. */
    private static java.util.List<View> expandRows(RecyclerView list) {
        // An 8000-pixel-high layout attaches enough rows at once for both children's expand rows
        // to be found; getChildCount only sees attached views, so at screen height some could stay
        // unbound.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        java.util.List<View> rows = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // The holder's view type is the adapter's type, and 4 is the expand row in the mapping
            // the test above relies on.
            if (list.getChildViewHolder(list.getChildAt(i)).getItemViewType() == 4) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }
}
