/*
 * Checks that MotherRouter.openVideoList starts VideoListActivity for a video section: a type-6
 * section and one video tied to its id are published, the started intent is checked for its target
 * class and built into the activity, and the test polls until the video's title shows before
 * asserting that both the title and the section name appear in the activity's description.
 */
package com.evrodor.module.mother.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.evrodor.harness.AppHost;
import com.evrodor.harness.TestAccounts;
import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.module.base.route.MotherRouter;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import server.BackendServer;

/** MotherRouter.openVideoList opens a video section on its own page, listing the section's videos. */
@RunWith(RobolectricTestRunner.class)
public class VideoListActivityTest {

    @Test
    public void videoListShowsTheSectionsVideos() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        JsonObject section = new JsonObject();
        section.addProperty("name", "Baby videos");
        section.addProperty("type", 6);
        section.addProperty("sort", 1);
        // The id addSection returns ties the video to the section and is the id the list is opened
        // with.
        long sectionId = backend.library.addSection(section);
        JsonObject video = new JsonObject();
        video.addProperty("title", "First bath video");
        video.addProperty("sectionId", sectionId);
        video.addProperty("videoAddress", backend.baseUrl() + "/media/bath.mp4");
        backend.library.publishArticle(video);

        Application app = RuntimeEnvironment.getApplication();
        // The two null arguments are passed as they stand; the section's type, 6, matches the one
        // it was published with.
        MotherRouter.openVideoList(app, sectionId, 6, "Baby videos", null, null, UrlBuilder.create());
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(VideoListActivity.class.getName(), intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(VideoListActivity.class, intent).setup().get();
        TestAccounts.waitFor(() -> AppHost.describe(activity).contains("First bath video"));

        String shown = AppHost.describe(activity);
        assertTrue(shown, shown.contains("First bath video") && shown.contains("Baby videos"));
    }
}
