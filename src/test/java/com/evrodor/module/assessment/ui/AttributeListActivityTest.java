/*
 * Drives an assessment whose items are picked from a list through real activities under
 * Robolectric, against the backend that AppHost provides. Each test seeds the backend with an item
 * project and a parent project whose haveChildItem flag and itemIds point at that item. It then
 * opens either the detail screen or the attribute list directly, waits for the asynchronous loads
 * by polling with TestAccounts.waitFor, and checks the Intent or dialog that each click produces.
 * The second test first records an answer through AssessmentRepository, so the item counts as
 * finished before the list loads.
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Collections;

import server.BackendServer;

/**
 * An assessment with abilities to pick (haveChildItem): its detail's start button opens the
 * attribute list for the account's only child, which lists the abilities (assess/project/itemDetail),
 * and an ability not yet taken opens its test paper for that child at its age; a finished one asks
 * first, and can open its result.
 */
@RunWith(RobolectricTestRunner.class)
public class AttributeListActivityTest {

    @Test
    public void untakenAbilityOpensItsPaper() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        // The signed-in account's id, 1405001, is the childId that the paper Intent must carry at
        // the end, so this id and that assertion have to change together.
        TestAccounts.signIn(backend, "13814050001", 1405001L);
        // The item is a project of its own. Its empty questions array is enough because the test
        // stops at the Intent that would open the paper and never opens the paper itself.
        JsonObject item = new JsonObject();
        item.addProperty("id", 1405011);
        item.addProperty("version", 1);
        item.addProperty("assessType", 1);
        item.addProperty("title", "Fine motor");
        item.add("questions", new JsonArray());
        backend.assessments().addProject(item);
        JsonObject project = new JsonObject();
        project.addProperty("id", 1405010);
        project.addProperty("version", 1);
        project.addProperty("assessType", 1);
        project.addProperty("title", "Development");
        project.addProperty("remark", "Pick an ability");
        // With haveChildItem set, the detail's start button is expected to lead to the attribute
        // list rather than to a paper. itemIds names the one item that the list will show.
        project.addProperty("haveChildItem", true);
        JsonArray items = new JsonArray();
        items.add(1405011);
        project.add("itemIds", items);
        backend.assessments().addProject(project);
        Application app = RuntimeEnvironment.getApplication();

        // openDetail starts the detail through the application context, and Robolectric does not
        // launch it by itself. The Intent is therefore taken back from the shadow application and
        // handed to buildActivity.
        AssessmentRouter.openDetail(app, 1405010L, 1, UrlBuilder.createWithPath("test"), true);
        Activity detail = Robolectric.buildActivity(AssessmentDetailActivity.class, Shadows.shadowOf(app).getNextStartedActivity()).setup().get();
        // The detail loads the project asynchronously. Polling its private haveChildItem field
        // until it is true ensures the project reply has been applied before the remark is looked
        // for.
        TestAccounts.waitFor(() -> ReflectionHelpers.<Boolean>getField(detail, "haveChildItem"));
        assertTrue(AppHost.describe(detail), AppHost.describe(detail).contains("Pick an ability"));
        detail.findViewById(R.id.ads).performClick();
        Intent[] started = new Intent[1];
        // getNextStartedActivity consumes the Intent it returns, so the lambda keeps the first
        // non-null value in the one-element array.
        TestAccounts.waitFor(() -> (started[0] = Shadows.shadowOf(detail).getNextStartedActivity()) != null);
        assertEquals(AttributeListActivity.class.getName(), started[0].getComponent().getClassName());

        Activity attributes = Robolectric.buildActivity(AttributeListActivity.class, started[0]).setup().get();
        View list = attributes.findViewById(R.id.xn);
        View[] status = new View[1];
        // On each poll the list is measured and laid out at a fixed 1080 by 1920, so that rows for
        // loaded data get built. The poll then looks for a row's status view ah3, which exists
        // only once the items have arrived.
        TestAccounts.waitFor(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            return (status[0] = list.findViewById(R.id.ah3)) != null;
        });
        String shown = AppHost.describe(attributes);
        // The screen must show the parent's remark, the item's title and, for an item with no
        // answers, the status text 去评测.
        assertTrue(shown, shown.contains("Pick an ability") && shown.contains("Fine motor") && shown.contains("去评测"));

        // Clicking an untaken item's status starts the paper directly with no dialog, so the next
        // started Intent is read at once without polling.
        status[0].performClick();
        Intent paper = Shadows.shadowOf(attributes).getNextStartedActivity();
        assertEquals(AssessmentTestPaperActivity.class.getName(), paper.getComponent().getClassName());
        assertEquals(1405011L, paper.getLongExtra("id", -1));
        assertEquals(1405001L, paper.getLongExtra("childId", -1));
        // the child (TestAccounts) was born on 2026-01-01; its age in months goes on to the paper
        assertEquals(ChronoUnit.MONTHS.between(LocalDate.of(2026, 1, 1), LocalDate.now()), paper.getIntExtra("month", -1));
    }

    @Test
    public void finishedAbilityOffersItsResult() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        // Account id 1405006 is the childId that the answer below is recorded for and the childId
        // passed to openAttributeList, so all three must agree.
        TestAccounts.signIn(backend, "13814050006", 1405006L);
        JsonObject item = new JsonObject();
        item.addProperty("id", 1405061);
        item.addProperty("version", 1);
        item.addProperty("assessType", 1);
        item.addProperty("title", "Grasping");
        // There is one question with a single option worth 1, so the one answer recorded below is
        // the item's last, and its result later reads 1/1.
        JsonObject q = new JsonObject();
        q.addProperty("id", 140506);
        q.addProperty("questionNum", 1);
        q.addProperty("title", "Does the baby hold a toy?");
        q.addProperty("optionType", 1);
        JsonObject yes = new JsonObject();
        yes.addProperty("num", "1");
        yes.addProperty("content", "Yes");
        yes.addProperty("score", 1);
        JsonArray options = new JsonArray();
        options.add(yes);
        q.add("options", options);
        JsonArray questions = new JsonArray();
        questions.add(q);
        item.add("questions", questions);
        backend.assessments().addProject(item);
        JsonObject project = new JsonObject();
        project.addProperty("id", 1405060);
        project.addProperty("version", 1);
        project.addProperty("assessType", 1);
        project.addProperty("title", "Hands");
        project.addProperty("haveChildItem", true);
        JsonArray items = new JsonArray();
        items.add(1405061);
        project.add("itemIds", items);
        backend.assessments().addProject(project);
        // the ability's last answer, sent the way the test paper sends it
        boolean[] answered = new boolean[1];
        // The answer goes through the repository rather than straight into the backend, so the
        // server records it the way a paper submission would. Option num "1" is the only option
        // defined above.
        AssessmentRepository.getInstance().loadNextQuestion(1405006L, 1405061L, 1, 140506L, false,
                Collections.singletonList(new AssessmentQuestionAnswer(1, "1")), new ResultCallback<ResultAssessment>() {
                    @Override
                    public void onSuccess(int code, ResultAssessment data, boolean fromCache) {
                        answered[0] = true;
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        throw new AssertionError(msg);
                    }
                });
        TestAccounts.waitFor(() -> answered[0]);
        Application app = RuntimeEnvironment.getApplication();

        // Here the list is opened straight through the router with the child id and the parent
        // project id, skipping the detail screen.
        AssessmentRouter.openAttributeList(app, UrlBuilder.createWithPath("test"), 1405006L, 11, 1405060L, 1, true);
        Activity attributes = Robolectric.buildActivity(AttributeListActivity.class, Shadows.shadowOf(app).getNextStartedActivity()).setup().get();
        View list = attributes.findViewById(R.id.xn);
        View[] status = new View[1];
        TestAccounts.waitFor(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            return (status[0] = list.findViewById(R.id.ah3)) != null;
        });
        // With the recorded answer, the row's status reads 已评测 instead of the untaken text.
        assertTrue(AppHost.describe(attributes), AppHost.describe(attributes).contains("已评测"));

        // a finished ability asks first: view the result or test again; "查看结果" opens its result page
        status[0].performClick();
        // The click on a finished item shows a dialog rather than starting an activity, so waitFor
        // polls ShadowDialog until the latest dialog is showing.
        TestAccounts.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // AppHost.withText finds the button by its label inside the dialog's decor view.
        View viewResult = AppHost.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "查看结果");
        viewResult.performClick();
        Intent page = Shadows.shadowOf(attributes).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        String url = page.getStringExtra(WebActivity.EXTRA_URL);
        // The result URL must end with the item's id as pid, not with the parent project's id
        // 1405060.
        assertTrue(url, url.endsWith("&pid=1405061"));
        // The page is fetched for real from the backend. It must name the item and show the score
        // 1/1 from its one answered question.
        try (InputStream in = new URL(url).openStream()) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(html, html.contains("Grasping") && html.contains("1/1"));
        }
    }
}
