/*
 * Starts the launcher screen after the manifest's Application, with PlayService made bindable. It
 * prints what the screen shows and checks that the screen finishes without starting any other
 * screen.
 */
package com.evrodor.harness;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.evrodor.module.player.PlayService;
import com.evrodor.module.splash.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The program's start: the Application from the manifest, then the launcher screen. */
@RunWith(RobolectricTestRunner.class)
public class StartSplashTest {

    @Test
    public void splashShowsAndEndsAtTheSignatureCheck() throws Exception {
        AppHost.backend();
        AppHost.registerRoutes();
        Application app = RuntimeEnvironment.getApplication();
        // Registered before the splash is built, so a bind to PlayService during its start
        // receives a binder.
        AppHost.serveBindings(PlayService.class);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        System.out.println("[start] " + AppHost.describe(splash));

        // The integrity check refuses (no key is made for it), so the splash ends there.
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
