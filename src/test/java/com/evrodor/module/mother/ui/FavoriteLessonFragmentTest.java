/*
 * Checks the favourites' lesson tab end to end against the test backend. A lesson is published and
 * added to favourites through AdvertisementApi. The fragment MotherRouter builds is then attached
 * to a bare FragmentActivity and must show the lesson's title. Clicking the parent of the xa view
 * must start WebActivity on the course-details page for the lesson's code. Each step waits for the
 * backend's asynchronous answer before the next, because the tab can only list what the favourite
 * call has already stored.
 */
package com.evrodor.module.mother.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.evrodor.harness.AppHost;
import com.evrodor.harness.TestAccounts;
import com.evrodor.module.base.api.AdvertisementApi;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.route.MotherRouter;
import com.evrodor.module.base.ui.WebActivity;
import com.evrodor.yeemiao.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import server.BackendServer;

/**
 * The favourites' lesson tab, the fragment MotherRouter's favourite-lesson route makes: a favoured
 * lesson is listed there, and its row opens the lesson's course page.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoriteLessonFragmentTest {

    @Test
    public void favouredLessonIsListedAndOpensItsCoursePage() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        TestAccounts.signIn(backend, "13800000912", 912);
        JsonObject lesson = new JsonObject();
        lesson.addProperty("title", "Night weaning in a week");
        lesson.addProperty("code", "LC912");
        long id = backend.library.publishLesson(lesson);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // One-element holder so the anonymous callback can write a result. It stays null until
        // onSuccess runs, and onError is not overridden, so a failed add leaves the wait below
        // unsatisfied.
        Boolean[] favoured = new Boolean[1];
        AdvertisementApi.addFavorite(host, id, new TypedApiCallback<Boolean>() {
            @Override
            public void onSuccess(ApiResponse<Boolean> response) {
                favoured[0] = Boolean.TRUE;
            }
        });
        TestAccounts.waitFor(() -> favoured[0] != null);

        Application app = RuntimeEnvironment.getApplication();
        Fragment fragment = MotherRouter.openFavoriteLessonFragment(app);
        FragmentActivity tabs = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The router only returns the fragment, so the test hosts it itself. commitNow attaches it
        // synchronously, so its view exists before the wait starts.
        tabs.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // The list fills from the backend asynchronously. The assertion after it repeats the check
        // with the screen's description as the message, so a failure shows what was on screen.
        TestAccounts.waitFor(() -> AppHost.describe(tabs).contains("Night weaning in a week"));
        assertTrue(AppHost.describe(tabs), AppHost.describe(tabs).contains("Night weaning in a week"));

        ((View) tabs.findViewById(R.id.xa).getParent()).performClick();
        Intent opened = Shadows.shadowOf(tabs).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), opened.getComponent().getClassName());
        // The URL must end with the code LC912 given at publishing, not the numeric id the
        // favourite call used.
        assertTrue(opened.getStringExtra(WebActivity.EXTRA_URL).endsWith("/course-details?code=LC912"));
    }
}
