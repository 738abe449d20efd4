/*
 * Signs in a fresh account, opens settings and taps through to LogoutActivity. It agrees to the
 * notes, requests a code and enters the one the store recorded, then confirms. Success is read
 * from the screen's countdownView appearing. After that, the backend must have removed the user
 * and invalidated the old session, and the app must hold no token. The screen's inner views are
 * reached by reflection on its agreementView, finishView and countdownView fields.
 */
package com.evrodor.module.login.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.EditText;

import com.evrodor.harness.AppHost;
import com.evrodor.harness.TestAccounts;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.verifycode.VerifyCodeManager;
import com.evrodor.module.base.route.SettingRouter;
import com.evrodor.module.login.widget.LogoutFinishView;
import com.evrodor.module.setting.ui.SetActivity;
import com.evrodor.yeemiao.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import com.rey.material.widget.CheckBox;

import server.BackendServer;
import server.Store;

/** Cancelling the account from the settings (LoginRouter.openLogout): the notes agreed, the phone verified with a code. */
@RunWith(RobolectricTestRunner.class)
public class LogoutActivityTest {

    @Test
    public void cancelsTheAccountAfterTheCodeCheck() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        // Signing out first makes the phone-number wait below depend on this test's own sign-in.
        AccountManager.getInstance().logoutUser();
        // A code ticket of type 7 cached by an earlier screen would stand in for the one this flow
        // requests.
        VerifyCodeManager.getInstance().clearCachedToken(7);
        Store.User user = TestAccounts.signIn(backend, "13611110061", 1361111006101L);
        TestAccounts.waitFor(() -> AccountManager.getInstance().getUser().getPhoneNumber() != null);
        // The token is kept before the cancellation so its session can be checked as invalid
        // afterwards.
        String token = AccountManager.getInstance().getUser().getToken();

        SettingRouter.openSettingHome(app);
        SetActivity settings = Robolectric.buildActivity(SetActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // Clicking yf in settings starts the cancellation screen, whose intent is taken from the
        // application's queue.
        settings.findViewById(R.id.yf).performClick();
        LogoutActivity screen = Robolectric.buildActivity(LogoutActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        View agreement = ReflectionHelpers.getField(screen, "agreementView");
        ((CheckBox) agreement.findViewById(R.id.yp)).setChecked(true);
        // Once the box is checked, clicking a10 moves on to the verification step held in
        // finishView.
        agreement.findViewById(R.id.a10).performClick();

        LogoutFinishView verify = ReflectionHelpers.getField(screen, "finishView");
        verify.findViewById(R.id.aoi).performClick();
        // verifyToken is set when the code request's reply arrives; only then does the store hold
        // the code that is typed next.
        TestAccounts.waitFor(() -> ReflectionHelpers.getField(verify, "verifyToken") != null);
        ((EditText) verify.findViewById(R.id.yq)).setText(backend.store().lastCode("13611110061"));
        verify.findViewById(R.id.a10).performClick();

        // countdownView's creation is the sign that the cancel request has completed; the three
        // checks that follow read its effects.
        TestAccounts.waitFor(() -> ReflectionHelpers.getField(screen, "countdownView") != null);
        assertNull(backend.store().userById(user.id));
        assertFalse(backend.store().session(token).valid);
        assertNull(AccountManager.getInstance().getUser().getToken());
    }
}
