/*
 * Follows a signed-out start. The test logs out, clears the policy flag and asks LoginRouter to
 * open sign-in from a bare host activity, then checks that the privacy-policy screen is started
 * first. After two clicks on that screen and idling of the main looper, the sign-in screen must be
 * started; it is built from its intent and printed.
 */
package com.evrodor.harness;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.evrodor.module.base.YeemiaoApp;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.route.LoginRouter;
import com.evrodor.module.login.ui.LoginActivity;
import com.evrodor.module.login.ui.LoginPrivacyPolicyActivity;
import com.evrodor.yeemiao.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Behind the splash's check: what the splash opens next for a user who is not signed in, on a first
 * start: the privacy policy, and once it is agreed, the sign-in screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartSignedOutTest {

    @Test
    public void signedOutUserReachesTheSignInScreen() throws Exception {
        AppHost.backend();
        AppHost.registerRoutes();
        // The account and the policy flag are both reset here, because app state can outlive
        // earlier tests in this JVM.
        AccountManager.getInstance().logoutUser();
        YeemiaoApp.getInstance().getAppComponent().setPolicyAgreed(false);
        Application app = RuntimeEnvironment.getApplication();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        LoginRouter.openLogin(host);

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginPrivacyPolicyActivity.class.getName(), next.getComponent().getClassName());
        LoginPrivacyPolicyActivity policy = Robolectric.buildActivity(LoginPrivacyPolicyActivity.class, next).setup().get();
        // The two views are clicked in this order, and only after both does the test wait for a
        // new screen to start.
        policy.findViewById(R.id.b4).performClick();
        policy.findViewById(R.id.b2).performClick();

        // The next screen may start only after asynchronous work, so the looper is idled up to 600
        // times at 25 ms, about 15 s. peek leaves the intent in place for getNextStartedActivity
        // to take.
        for (int i = 0; i < 600 && shadowOf(app).peekNextStartedActivity() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        System.out.println("[start] " + AppHost.describe(login));
    }
}
