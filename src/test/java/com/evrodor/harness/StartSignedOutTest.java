package com.evrodor.harness;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.evrodor.module.base.route.LoginRouter;
import com.evrodor.module.login.ui.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Behind the splash's check: what the splash opens next for a user who is not signed in. */
@RunWith(RobolectricTestRunner.class)
public class StartSignedOutTest {

    @Test
    public void signedOutUserReachesTheSignInScreen() throws Exception {
        AppHost.backend();
        AppHost.registerRoutes();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        LoginRouter.openLogin(host);

        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        System.out.println("[start] " + AppHost.describe(login));
    }
}
