/*
 * The test opens the confirm screen on a plain intent and checks that it shows a Close label. It
 * taps OK, then cancel, idling the main looper after each tap, and tracks isFinishing. A second
 * instance checks the close button on its own.
 */
package com.evrodor.yeemiao.ui.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.evrodor.harness.AppHost;
import com.evrodor.yeemiao.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The older confirm screen: OK does nothing of its own, cancel and close leave it. */
@RunWith(RobolectricTestRunner.class)
public class RemindActivityTest {

    @Test
    public void cancelAndCloseLeaveOkStays() throws Exception {
        // The call is made only for its setup, and its return value is not used.
        AppHost.backend();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RemindActivity.class);

        Activity screen = Robolectric.buildActivity(RemindActivity.class, intent).setup().get();
        assertTrue(AppHost.describe(screen), AppHost.describe(screen).contains("Close"));
        screen.findViewById(R.id.ok).performClick();
        // Butter Knife's click listeners take the next tap once the main looper has run.
        ShadowLooper.idleMainLooper();
        // OK leaves the screen open.
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.cancel).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());

        // The first screen has finished, so the close button is tried on a new instance.
        Activity closed = Robolectric.buildActivity(RemindActivity.class, intent).setup().get();
        closed.findViewById(R.id.close_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(closed.isFinishing());
    }
}
