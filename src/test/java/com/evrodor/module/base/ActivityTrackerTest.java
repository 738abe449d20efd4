/*
 * Checks ActivityTracker, registered as lifecycle callbacks on the Robolectric application,
 * against activities driven through their lifecycle by ActivityController. The current activity
 * must follow the last resume and fall back when that activity is destroyed, and a plain Activity
 * on top of the app's BaseActivity screens must leave no current activity.
 */
package com.evrodor.module.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import com.evrodor.module.base.ui.BaseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ActivityTrackerTest {

    private final ActivityTracker tracker = new ActivityTracker();

    @Before
    public void register() {
        // The tracker is registered before any activity is built, so it sees every create and
        // resume. JUnit makes a new test instance per test, so each test gets a fresh tracker
        // field.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(tracker);
    }

    @Test
    public void currentActivityIsTheScreenResumedLastAndFallsBackWhenItIsDestroyed() {
        ActivityController<BaseActivity> first = Robolectric.buildActivity(BaseActivity.class).setup();
        ActivityController<BaseActivity> second = Robolectric.buildActivity(BaseActivity.class).setup();
        // setup resumed second last. Pausing it and then resuming first makes first the most
        // recent resume.
        second.pause();
        first.pause().resume();

        assertSame(first.get(), tracker.getCurrentActivity());

        first.pause().stop().destroy();

        assertSame(second.get(), tracker.getCurrentActivity());
        // With first destroyed, second is the only tracked activity left, so getCount is 1.
        assertEquals(1, tracker.getCount());
    }

    @Test
    public void anActivityOutsideTheAppScreensOnTopGivesNoCurrentActivity() {
        Robolectric.buildActivity(BaseActivity.class).setup();
        // A plain Activity resumed on top makes getCurrentActivity null, even though a
        // BaseActivity is still alive below it.
        Robolectric.buildActivity(Activity.class).setup();

        assertNull(tracker.getCurrentActivity());
    }
}
