/*
 * Tests three password flows, then the server's refusals. setUp signs out and clears cached code
 * tickets of types 0 through 9, so each flow asks the backend for a fresh code.
 * verifyPhoneThenSetPassword drives the two steps of PwdActivity, which RegisterActivity and
 * ResetPwdActivity both pass as. lastStarted drains queued intents until it finds one of a given
 * class. Successful flows are checked through the stored password hash and the session's user;
 * refused steps are checked through the toast text and the ViewAnimator's step index.
 */
package com.evrodor.module.login.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ViewAnimator;

import com.evrodor.common.util.NetErrorHandler;
import com.evrodor.harness.AppHost;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.verifycode.VerifyCodeManager;
import com.evrodor.module.base.route.SettingRouter;
import com.evrodor.module.setting.ui.SetActivity;
import com.evrodor.yeemiao.R;
import com.rey.material.widget.CheckBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.BackendServer;
import server.Store;

/**
 * Registering with a password (RegisterActivity.start from the sign-in screen), resetting a forgotten password (the
 * sign-in screen's link), and setting a password for an account made by a code sign-in (the
 * settings' link), against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordScreensTest {

    private Application app;
    private Store store;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        store = AppHost.backend().store();
        AppHost.registerRoutes();
        AccountManager.getInstance().logoutUser();
        // Code tickets cached by earlier screens would stand for the ones these tests ask for.
        for (int type = 0; type <= 9; type++) {
            VerifyCodeManager.getInstance().clearCachedToken(type);
        }
    }

    /** PwdActivity's two steps: the phone verified with a code, then the new password. */
    private void verifyPhoneThenSetPassword(PwdActivity screen, String phone, String password) throws Exception {
        ((EditText) screen.findViewById(R.id.a90)).setText(phone);
        screen.findViewById(R.id.aoi).performClick();
        // vcodeToken appears once the code request's reply is in; typing the code earlier would
        // submit without a ticket.
        LoginActivityTest.await(() -> ReflectionHelpers.getField(screen, "vcodeToken") != null);
        ((EditText) screen.findViewById(R.id.a91)).setText(store.lastCode(phone));
        screen.findViewById(R.id.a10).performClick();
        ViewAnimator steps = screen.findViewById(R.id.anq);
        // Child index 1 of anq is the password step; index 0, the phone step, is what the refusal
        // checks expect.
        LoginActivityTest.await(() -> steps.getDisplayedChild() == 1);
        ((EditText) screen.findViewById(R.id.a8z).findViewById(R.id.n7)).setText(password);
        screen.findViewById(R.id.oq).performClick();
    }

    @Test
    public void registersWithAVerifiedPhoneAndAPassword() throws Exception {
        LoginActivity login = LoginActivityTest.openLoginScreen(app, true);
        // RegisterActivity.start launches from the sign-in activity, so the intent is read from
        // shadowOf(login) and not from the application.
        RegisterActivity.start(login);
        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        ((CheckBox) screen.findViewById(R.id.amw)).setChecked(true);
        verifyPhoneThenSetPassword(screen, "13611110041", "Qw3$rt7Yu9");

        // isFinishing marks the end of the flow, after which the store's record is read.
        LoginActivityTest.await(screen::isFinishing);
        Store.User user = store.userByMobile("13611110041");
        assertEquals(BackendServer.md5Hex("Qw3$rt7Yu9").toUpperCase(), user.password);
        // Registering also signs in, so the app's token maps to the new user's session.
        assertEquals(user.id, store.session(AccountManager.getInstance().getUser().getToken()).userId);
    }

    @Test
    public void resetsAForgottenPasswordFromTheSignInScreen() throws Exception {
        Store.User user = store.addUser("13611110042", BackendServer.md5Hex("abc12345").toUpperCase(), 0);
        LoginActivity login = LoginActivityTest.openLoginScreen(app, true);
        // Clicking pk on the sign-in screen starts ResetPwdActivity from that activity.
        login.findViewById(R.id.pk).performClick();
        ResetPwdActivity screen = Robolectric.buildActivity(ResetPwdActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        verifyPhoneThenSetPassword(screen, "13611110042", "Zx8&vb5Nm2");

        LoginActivityTest.await(screen::isFinishing);
        // A successful reset shows R.string.o2's text as its toast.
        assertEquals(app.getString(R.string.o2), ShadowToast.getTextOfLatestToast());
        assertEquals(BackendServer.md5Hex("Zx8&vb5Nm2").toUpperCase(), user.password);
    }

    @Test
    public void anAccountMadeByACodeSignInSetsItsPassword() throws Exception {
        // Signing in with a code on a phone without an account makes the account, without a password.
        LoginActivity login = LoginActivityTest.openLoginScreen(app, false);
        ((EditText) login.findViewById(R.id.yl)).setText("13611110043");
        login.findViewById(R.id.aoi).performClick();
        LoginActivityTest.await(() -> ReflectionHelpers.getField(login, "verifyCode") != null);
        ((EditText) login.findViewById(R.id.ym)).setText(store.lastCode("13611110043"));
        ((CheckBox) login.findViewById(R.id.a51)).setChecked(true);
        login.findViewById(R.id.aec).performClick();
        // The wait needs both the token and the phone number, so the account's details have
        // reached the app before settings reads them.
        LoginActivityTest.await(() -> AccountManager.getInstance().getUser().getToken() != null
                && AccountManager.getInstance().getUser().getPhoneNumber() != null);
        Store.User user = store.userByMobile("13611110043");
        assertNotNull(user);
        // The code sign-in created the account with a null password, which is why settings offers
        // to set one.
        assertNull(user.password);

        SettingRouter.openSettingHome(app);
        // Earlier flows may have queued other intents on the application, so lastStarted skips
        // ahead to SetActivity's.
        SetActivity settings = Robolectric.buildActivity(SetActivity.class, lastStarted(SetActivity.class)).setup().get();
        assertEquals("设置密码", ((android.widget.TextView) settings.findViewById(R.id.a9m)).getText().toString());
        settings.findViewById(R.id.a9m).performClick();
        SetPwdActivity screen = Robolectric.buildActivity(SetPwdActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        ((EditText) screen.findViewById(R.id.yj).findViewById(R.id.n7)).setText("Lk4%hg6Df1");
        ((EditText) screen.findViewById(R.id.yk).findViewById(R.id.n7)).setText("Lk4%hg6Df1");
        screen.findViewById(R.id.aoi).performClick();
        LoginActivityTest.await(() -> ReflectionHelpers.getField(screen, "vcodeToken") != null);
        ((EditText) screen.findViewById(R.id.aoh)).setText(store.lastCode("13611110043"));
        screen.findViewById(R.id.oq).performClick();

        LoginActivityTest.await(screen::isFinishing);
        assertEquals(BackendServer.md5Hex("Lk4%hg6Df1").toUpperCase(), user.password);
        // The app's user must report a password as set once the flow finishes.
        assertEquals(true, AccountManager.getInstance().getUser().hasSetPW());
    }

    @Test
    public void theServersAccountAndCodeRulesStopTheSteps() throws Exception {
        // An existing account on this phone is what makes registration refuse it.
        store.addUser("13611110044", BackendServer.md5Hex("abc12345").toUpperCase(), 0);
        LoginActivity login = LoginActivityTest.openLoginScreen(app, true);

        // Registering a phone that already has an account stops at the phone step. (The app shows one
        // server error per 2 s; an earlier test's may fall within that, so the clock is reset just
        // before each step that expects one.)
        RegisterActivity.start(login);
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        ((CheckBox) register.findViewById(R.id.amw)).setChecked(true);
        ((EditText) register.findViewById(R.id.a90)).setText("13611110044");
        register.findViewById(R.id.aoi).performClick();
        LoginActivityTest.await(() -> ReflectionHelpers.getField(register, "vcodeToken") != null);
        ((EditText) register.findViewById(R.id.a91)).setText(store.lastCode("13611110044"));
        ReflectionHelpers.setStaticField(NetErrorHandler.class, "lastToastTime", 0L);
        register.findViewById(R.id.a10).performClick();
        LoginActivityTest.await(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        // The animator stays on child 0, the phone step, so the refusal stopped the flow before
        // the password step.
        assertEquals(0, ((ViewAnimator) register.findViewById(R.id.anq)).getDisplayedChild());
        // Exactly one account still exists for the phone, so the refused registration created no
        // duplicate.
        assertEquals(1, store.usersByMobile("13611110044").size());

        // A wrong code stops the reset at the phone step (this error follows the last within 2 s).
        login.findViewById(R.id.pk).performClick();
        ResetPwdActivity reset = Robolectric.buildActivity(ResetPwdActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        ((EditText) reset.findViewById(R.id.a90)).setText("13611110044");
        reset.findViewById(R.id.aoi).performClick();
        LoginActivityTest.await(() -> ReflectionHelpers.getField(reset, "vcodeToken") != null);
        // The wrong code only has to differ from the recorded one. For example, if the store holds
        // "000000" the test types "111111"; otherwise it types "000000".
        String wrong = store.lastCode("13611110044").equals("000000") ? "111111" : "000000";
        ((EditText) reset.findViewById(R.id.a91)).setText(wrong);
        ReflectionHelpers.setStaticField(NetErrorHandler.class, "lastToastTime", 0L);
        reset.findViewById(R.id.a10).performClick();
        LoginActivityTest.await(() -> "验证码错误或已失效".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((ViewAnimator) reset.findViewById(R.id.anq)).getDisplayedChild());

        // A wrong password on the sign-in screen shows the server's message and keeps no token.
        ((EditText) login.findViewById(R.id.yl)).setText("13611110044");
        ((EditText) login.findViewById(R.id.yh)).setText("wrong-password");
        ((CheckBox) login.findViewById(R.id.a51)).setChecked(true);
        login.findViewById(R.id.aec).performClick();
        // The server's refusal message arrives as a toast, and the wait compares it null-safely.
        LoginActivityTest.await(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(AccountManager.getInstance().getUser().getToken());
    }

    /**
     * Consumes started intents one by one. It returns the first one whose component is the given
     * class, or null when the queue runs out.
     */
    private Intent lastStarted(Class<?> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        while (intent != null && !type.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(app).getNextStartedActivity();
        }
        return intent;
    }
}
