/*
 * Seeds a two-level label category tree, Health with child Teeth, then opens the publish screen
 * and clicks its category row. The picker is built from the for-result intent that row started.
 * The picker's FlagLayout is measured and laid out by hand so that item rectangles exist, and a
 * down/up touch at the first item's centre selects it. The picker's result is then fed back to the
 * publish screen, which must show Teeth on the same row that opened the picker.
 */
package com.evrodor.module.circle.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.evrodor.harness.AppHost;
import com.evrodor.harness.TestAccounts;
import com.evrodor.module.base.model.forum.ForumManager;
import com.evrodor.module.find.ui.FlagLayout;
import com.evrodor.yeemiao.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import server.BackendServer;
import server.ForumEndpoints;

/**
 * Choosing a post's category: the publish screen's category row opens the category picker, which
 * groups the sub categories under their category; the one tapped comes back as the post's
 * category.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectCategoryActivityTest {

    @Test
    public void tappedSubCategoryBecomesThePostsCategory() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        TestAccounts.signIn(backend, "13800000908", 908);
        JsonObject health = new JsonObject();
        health.addProperty("name", "Health");
        health.addProperty("code", "c-health");
        // addCategory's second argument is the parent id: null makes Health top level, and
        // healthId makes Teeth its child.
        long healthId = backend.forum.addCategory(ForumEndpoints.CATEGORIES_LABEL, null, health);
        JsonObject teeth = new JsonObject();
        teeth.addProperty("name", "Teeth");
        teeth.addProperty("code", "c-teeth");
        backend.forum.addCategory(ForumEndpoints.CATEGORIES_LABEL, healthId, teeth);
        // ForumManager is a process-wide instance, so its current topic is pinned to 0 before the
        // publish screen opens.
        ForumManager.getInstance().setCurrentTopicId(0);

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PublishCircleActivity.start(host);
        PublishCircleActivity publish = Robolectric.buildActivity(PublishCircleActivity.class, Shadows.shadowOf(host).getNextStartedActivity()).setup().get();
        publish.findViewById(R.id.gz).performClick();
        // The row starts the picker for a result. Taking it with getNextStartedActivityForResult
        // keeps the original intent, which receiveResult later needs.
        ShadowActivity.IntentForResult asked = Shadows.shadowOf(publish).getNextStartedActivityForResult();
        assertEquals(SelectCategoryActivity.class.getName(), asked.intent.getComponent().getClassName());

        SelectCategoryActivity picker = Robolectric.buildActivity(SelectCategoryActivity.class, asked.intent).setup().get();
        TestAccounts.waitFor(() -> AppHost.describe(picker).contains("Health"));
        // shownCategories only feeds the failure message, showing what the adapter held.
        java.util.List<?> shownCategories = ReflectionHelpers.getField(ReflectionHelpers.getField(picker, "adapter"), "categories");
        assertTrue(AppHost.describe(picker) + shownCategories, AppHost.describe(picker).contains("Health"));
        FlagLayout flags = picker.findViewById(R.id.pa);
        // Nothing lays the view out on its own here. It is measured with zero (unspecified) specs,
        // then laid out 480 wide and at least 200 high, so that getItemRect returns a real
        // rectangle for item 0.
        flags.measure(0, 0);
        flags.layout(0, 0, 480, Math.max(flags.getMeasuredHeight(), 200));
        // Index 0 is the first flag; the final assert expects it to be Teeth.
        RectF first = ReflectionHelpers.callInstanceMethod(flags, "getItemRect", ReflectionHelpers.ClassParameter.from(int.class, 0));
        long now = SystemClock.uptimeMillis();
        // Both events share the same down time and point, and the UP arrives 10 ms later, so the
        // layout sees a single tap.
        flags.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, first.centerX(), first.centerY(), 0));
        flags.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, first.centerX(), first.centerY(), 0));

        assertTrue(picker.isFinishing());
        // Robolectric does not carry results between activities. receiveResult hands the picker's
        // result code and intent to the publish screen's onActivityResult.
        Shadows.shadowOf(publish).receiveResult(asked.intent, Shadows.shadowOf(picker).getResultCode(), Shadows.shadowOf(picker).getResultIntent());
        assertEquals("Teeth", ((TextView) publish.findViewById(R.id.gz)).getText().toString());
    }
}
