/*
 * Each test calls a router helper with the application or an activity, then reads the intent
 * Robolectric recorded for the started screen and checks its target class, extras and flags.
 */
package com.evrodor.module.base.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.evrodor.harness.AppHost;
import com.evrodor.module.base.analytics.UrlBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The routers through ARouter's generated route table: each call starts the screen registered
 * under the path it names, with the extras and flags it sets.
 */
@RunWith(RobolectricTestRunner.class)
public class RouterNavigationTest {

    /**
     * The application context the routers start screens from; its shadow records the started
     * intents.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Registers the route table before each test, so every path can resolve to a screen.
        AppHost.registerRoutes();
    }

    /**
     * Takes the next intent recorded by the application's shadow and fails the test if nothing was
     * started.
     */
    private Intent started() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertTrue("no screen was started", intent != null);
        return intent;
    }

    @Test
    public void mainTabOpensMainActivityOnThatTabClearingTop() {
        MainRouter.openMainTab2(app, false);
        Intent intent = started();
        assertEquals("com.evrodor.module.main.ui.MainActivity", intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("tab", -1));
        // Only the clear-top bit is checked, so other flags may be set as well.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void splashOpensTheSplashScreen() {
        SplashRouter.openSplash(app);
        assertEquals("com.evrodor.module.splash.ui.SplashActivity", started().getComponent().getClassName());
    }

    @Test
    public void clearTopIsAddedOnTopOfTheNewTaskFlag() {
        // Child id 7, with the clear-top option on.
        VaccineFeedbackRouter.openVaccineFeedback(app, 7L, true);
        Intent intent = started();
        int both = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP;
        // Masking with both flags and comparing the result to both checks that each bit is set,
        // whatever other flags are present.
        assertEquals(both, intent.getFlags() & both);
        assertEquals(7L, intent.getLongExtra("childId", -1));
    }

    @Test
    public void pagePathTravelsAsSerializableUrlBuilder() {
        UrlBuilder path = UrlBuilder.createWithPath("home");
        AssessmentRouter.openDetail(app, 3L, 2, path, false);
        Intent intent = started();
        assertEquals("com.evrodor.module.assessment.ui.AssessmentDetailActivity", intent.getComponent().getClassName());
        assertEquals(3L, intent.getLongExtra("id", -1));
        assertEquals(2, intent.getIntExtra("version", -1));
        // Compares the built strings, because the extra may be a different UrlBuilder instance
        // from the one passed in.
        assertEquals(path.build(), ((UrlBuilder) intent.getSerializableExtra("path")).build());
    }

    @Test
    public void qrCodeIsOpenedForResultWithTheCallersRequestCode() {
        // A screen started for a result needs an activity, so one is built here instead of using
        // the application.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppointmentRouter.openQrCode(activity, 1L, 2L, "R1", "info", "desc", 12);
        ShadowActivity.IntentForResult result = shadowOf(activity).getNextStartedActivityForResult();
        // The request code 12 passed to the router comes back unchanged.
        assertEquals(12, result.requestCode);
        assertEquals("R1", result.intent.getStringExtra("appointmentCode"));
        assertEquals(2L, result.intent.getLongExtra("appointmentHospitalId", -1));
    }

    @Test
    public void illnessRecordKeepsTheGenderBesideTheBirthday() {
        // Gender 1 is passed last, after the birthday and the two codes.
        ChildRouter.openAddChildRecord(app, 5L, "小明", "2020-01-02", "A1", "H1", 1);
        Intent intent = started();
        assertEquals(1, intent.getIntExtra("gender", -1));
        assertEquals("2020-01-02", intent.getStringExtra("childBirth"));
    }
}
