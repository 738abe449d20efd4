package com.evrodor.module.circle.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.evrodor.common.widget.dialog.ActionButton;
import com.evrodor.harness.AppHost;
import com.evrodor.harness.TestAccounts;
import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.module.base.model.forum.ForumManager;
import com.evrodor.module.base.model.vo.TopicDetail;
import com.evrodor.module.base.route.CircleRouter;
import com.evrodor.module.circle.topic.TopicActions;
import com.evrodor.yeemiao.R;
import com.google.gson.JsonObject;
import com.ixlefen.EmojiSelectionChangeEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import server.BackendServer;
import server.ForumEndpoints;

/**
 * A PK topic, reached through CircleRouter.openTopicDetail: after taking side 1, the side's
 * publish screen (TopicActions.openView1) sends the reason as a comment on that side, and the
 * side's viewpoint list shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class PkViewPointTest {

    @Test
    public void reasonPublishedForASideIsListedInThatSidesViewpoints() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        TestAccounts.signIn(backend, "13800000907", 907);
        JsonObject topic = new JsonObject();
        topic.addProperty("name", "Dummy or no dummy?");
        topic.addProperty("type", ForumEndpoints.TOPIC_PK);
        topic.addProperty("view1Text", "Dummy");
        topic.addProperty("view2Text", "No dummy");
        long topicId = backend.forum.addTopic(topic);

        Application app = RuntimeEnvironment.getApplication();
        CircleRouter.openTopicDetail(app, topicId, UrlBuilder.create(), true);
        Activity detail = Robolectric.buildActivity(JLQTopicDetailActivity.class, Shadows.shadowOf(app).getNextStartedActivity()).setup().get();
        TestAccounts.waitFor(() -> ReflectionHelpers.getField(detail, "topicDetail") != null);
        TopicDetail loaded = ReflectionHelpers.getField(detail, "topicDetail");
        int votes = backend.store().log().size();
        ForumManager.getInstance().recordTopicViewData(detail, topicId, 1, "907", 0, 0, 0, "Dummy", "No dummy");
        TestAccounts.waitFor(() -> backend.store().log().stream().skip(votes).anyMatch("/forum/content/addPKView -> 00000"::equals));

        TopicActions.openView1(detail, loaded);
        Intent publishIntent = Shadows.shadowOf(detail).getNextStartedActivity();
        assertEquals(PublishPKCommentActivity.class.getName(), publishIntent.getComponent().getClassName());
        Activity publish = Robolectric.buildActivity(PublishPKCommentActivity.class, publishIntent).setup().get();
        ((EmojiSelectionChangeEditText) publish.findViewById(R.id.ze)).setRealContent("It calms her down at night");
        int before = backend.store().log().size();
        submitButton(publish.getWindow().getDecorView()).performClick();
        TestAccounts.waitFor(() -> backend.store().log().stream().skip(before).anyMatch("/forum/content/addComment -> 00000"::equals));

        CircleRouter.openViewPoint(detail, loaded, topicId, 1, false);
        Activity viewPoints = Robolectric.buildActivity(JLQTopicViewPointCommentListActivity.class, Shadows.shadowOf(detail).getNextStartedActivity()).setup().get();
        TestAccounts.waitFor(() -> AppHost.describe(viewPoints).contains("It calms her down at night"));

        assertTrue(AppHost.describe(viewPoints), AppHost.describe(viewPoints).contains("It calms her down at night"));
        assertTrue(AppHost.describe(viewPoints), AppHost.describe(viewPoints).contains("Dummy(1条)"));
    }

    /** The action bar's submit button (the one that takes clicks). */
    private static View submitButton(View view) {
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
