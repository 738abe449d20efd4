/*
 * Opens two unrelated screens and empties the record of started activities. It then sends the
 * app-wide broadcast carrying the token-expired message type and runs the main looper so the
 * receiver handles it. Both screens must end up finishing, and the first activity started
 * afterwards must be the sign-in screen.
 */
package com.evrodor.yeemiao.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.evrodor.harness.AppHost;
import com.evrodor.module.login.ui.LoginActivity;
import com.evrodor.yeemiao.activity.ToggleBarActivity;
import com.evrodor.yeemiao.ui.activity.RemindActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** The older app-wide message "signed in on another device" (as its token interceptor sends it) closes every screen and opens sign-in. */
@RunWith(RobolectricTestRunner.class)
public class GlobalReceiverTest {

    @Test
    public void anExpiredTokenClosesTheScreensAndOpensSignIn() throws Exception {
        // Called only for its side effect of setting up the backend before the screens are built;
        // the return value is unused.
        AppHost.backend();
        Application app = RuntimeEnvironment.getApplication();
        Activity remind = Robolectric.buildActivity(RemindActivity.class, new Intent(app, RemindActivity.class)).setup().get();
        Activity bar = Robolectric.buildActivity(ToggleBarActivity.class, new Intent(app, ToggleBarActivity.class)).setup().get();
        // What started before the message is not its doing.
        while (Shadows.shadowOf(app).getNextStartedActivity() != null) {
        }

        Intent message = new Intent("com.evrodor.yeemiao.intent.GLOBAL_MSG");
        // The action string and the "msg_type" extra must match what the receiver listens for, or
        // nothing below happens.
        message.putExtra("msg_type", GlobalReceiver.MSG_TOKEN_EXPIRED);
        app.sendBroadcast(message);
        // sendBroadcast only queues delivery on the main looper; idling it runs the receiver
        // before the assertions.
        ShadowLooper.idleMainLooper();

        assertTrue(remind.isFinishing());
        assertTrue(bar.isFinishing());
        Intent started = Shadows.shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
    }
}
