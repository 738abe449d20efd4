/*
 * Exercises a PK topic across three screens that share one backend. A topic with two viewpoints is
 * seeded, and the comment switch is turned on before the detail opens. The detail's comment button
 * opens a side-choice dialog; picking the first side records viewType 1 on the detail's
 * topicDetail field and starts the publish screen with that side's text. The publish screen's
 * private submit is called reflectively. The side-1 viewpoint list is then opened from the detail
 * and must show the new comment under that side.
 */
package com.evrodor.module.circle.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.evrodor.harness.AppHost;
import com.evrodor.harness.TestAccounts;
import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.module.base.model.config.AppConfig;
import com.evrodor.module.base.model.vo.TopicDetail;
import com.evrodor.module.base.route.CircleRouter;
import com.ixlefen.EmojiSelectionChangeEditText;
import com.evrodor.yeemiao.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import server.BackendServer;
import server.ForumEndpoints;

/**
 * A PK topic: the detail's comment button asks for a side, the side is stored, the publish screen
 * of that side posts a comment, and the side's viewpoint list shows it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class PkTopicTest {

    @Test
    public void chosenSideIsStoredAndItsCommentShowsInTheViewpointList() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        TestAccounts.signIn(backend, "13800000931", 931);
        JsonObject pk = new JsonObject();
        pk.addProperty("name", "Cloth or disposable nappies?");
        pk.addProperty("type", ForumEndpoints.TOPIC_PK);
        pk.addProperty("view1Text", "Cloth");
        pk.addProperty("view2Text", "Disposable");
        pk.addProperty("canComment", true);
        // addTopic returns the id that both the detail route and the viewpoint list use.
        long topicId = backend.forum.addTopic(pk);
        // The switch is written to the store, but AppConfig holds its own values, so refresh is
        // called on every poll until isForumCommentOpen reports it.
        backend.store().putAppConfig("forum_comment_switch", "1");
        TestAccounts.waitFor(() -> {
            AppConfig.getInstance().refresh();
            return AppConfig.getInstance().isForumCommentOpen();
        });
        Application app = RuntimeEnvironment.getApplication();

        CircleRouter.openTopicDetail(app, topicId, UrlBuilder.create(), true);
        Activity detail = Robolectric.buildActivity(JLQTopicDetailActivity.class, Shadows.shadowOf(app).getNextStartedActivity()).setup().get();
        // topicDetail is the detail activity's private field, filled when the topic loads.
        // Clicking aa3 before that point would act without a topic.
        TestAccounts.waitFor(() -> ReflectionHelpers.getField(detail, "topicDetail") != null);
        detail.findViewById(R.id.aa3).performClick();
        Dialog choice = ShadowDialog.getLatestDialog();
        // alr is the dialog's first side; the asserts below tie it to viewType 1 and to view1Text
        // "Cloth".
        choice.findViewById(R.id.alr).performClick();
        // The publish screen starts after the side is stored, so the test peeks without consuming
        // the intent, then takes it with getNextStartedActivity.
        TestAccounts.waitFor(() -> Shadows.shadowOf(detail).peekNextStartedActivity() != null);
        Intent publishIntent = Shadows.shadowOf(detail).getNextStartedActivity();
        assertEquals(1, ((TopicDetail) ReflectionHelpers.getField(detail, "topicDetail")).viewType);
        assertEquals("Cloth", publishIntent.getStringExtra("view_text"));

        PublishPKCommentActivity publish = Robolectric.buildActivity(PublishPKCommentActivity.class, publishIntent).setup().get();
        ((EmojiSelectionChangeEditText) publish.findViewById(R.id.ze)).setRealContent("Washable and cheaper");
        int before = backend.store().log().size();
        // submit(View) is private, so it is called reflectively with a throwaway View as the click
        // source.
        ReflectionHelpers.callInstanceMethod(publish, "submit", ReflectionHelpers.ClassParameter.from(View.class, new View(publish)));
        TestAccounts.waitFor(() -> publish.isFinishing());
        // The failure message is the log slice since the mark, so a screen that does not finish
        // shows which requests did go out.
        assertTrue(backend.store().log().subList(before, backend.store().log().size()).toString(), publish.isFinishing());

        // The fourth argument, 1, matches the viewType chosen above, so the list opened is the
        // Cloth side's.
        CircleRouter.openViewPoint(detail, (TopicDetail) ReflectionHelpers.getField(detail, "topicDetail"), topicId, 1, false);
        Activity viewPoint = Robolectric.buildActivity(JLQTopicViewPointCommentListActivity.class, Shadows.shadowOf(detail).getNextStartedActivity()).setup().get();
        TestAccounts.waitFor(() -> AppHost.describe(viewPoint).contains("Washable and cheaper"));
        assertTrue(AppHost.describe(viewPoint), AppHost.describe(viewPoint).contains("Washable and cheaper"));
        // The side label followed by its count text confirms the new comment is counted under
        // Cloth, not only listed.
        assertTrue(AppHost.describe(viewPoint), AppHost.describe(viewPoint).contains("Cloth(1条)"));
    }
}
