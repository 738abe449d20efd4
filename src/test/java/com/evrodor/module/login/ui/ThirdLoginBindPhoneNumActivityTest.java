/*
 * Drives the login screen's WeChat button and the phone-binding screen that a platform sign-in
 * opens, then checks the account and server session that result. Every test starts signed out with
 * no cached verification token. bindAfterWeChat carries a bind from its start intent through the
 * code request to the submit. Each test then waits for the asynchronous outcome and compares
 * AccountManager's token with the session the store holds for it.
 */
package com.evrodor.module.login.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.EditText;

import com.evrodor.harness.AppHost;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.verifycode.VerifyCodeManager;
import com.evrodor.module.setting.ui.SetActivityTest;
import com.evrodor.yeemiao.R;
import com.rey.material.widget.CheckBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.BackendServer;
import server.Store;

/**
 * Third-party sign-in: the WeChat stand-in answers as on a phone without WeChat, and the phone
 * binding that follows a platform sign-in (the screen as LoginActivity starts it when the
 * platform account has no phone), against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdLoginBindPhoneNumActivityTest {

    private Application app;
    private Store store;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        store = AppHost.backend().store();
        AppHost.registerRoutes();
        AccountManager.getInstance().logoutUser();
        VerifyCodeManager.getInstance().clearCachedToken(1);
    }

    /** The bind screen as LoginActivity's ThirdBindCallback starts it for a WeChat account (platform type 3). */
    private ThirdLoginBindPhoneNumActivity bindAfterWeChat(String openId, String phone) throws Exception {
        LoginActivity login = LoginActivityTest.openLoginScreen(app, false);
        // The access token and union id are built from the open id, so "open-1" gives
        // "access-open-1" and "union-open-1", which keeps each test's platform account distinct.
        ThirdLoginBindPhoneNumActivity.start(login, 3, "access-" + openId, openId, "union-" + openId, "Wei");
        ThirdLoginBindPhoneNumActivity screen = Robolectric.buildActivity(ThirdLoginBindPhoneNumActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        ((EditText) screen.findViewById(R.id.a4b)).setText(phone);
        screen.findViewById(R.id.aoi).performClick();
        // The code request is asynchronous. The private vcodeToken field, read by reflection, is
        // set once its reply is in, and only then has the store recorded a code to type.
        LoginActivityTest.await(() -> ReflectionHelpers.getField(screen, "vcodeToken") != null);
        ((EditText) screen.findViewById(R.id.aoh)).setText(store.lastCode(phone));
        // Returns right after submitting, so each caller waits for its own outcome: a new token or
        // a confirmation dialog.
        screen.findViewById(R.id.aec).performClick();
        return screen;
    }

    @Test
    public void weChatAnswersAsNotInstalledAndThePhoneSignInStays() throws Exception {
        LoginActivity login = LoginActivityTest.openLoginScreen(app, false);
        ((CheckBox) login.findViewById(R.id.a51)).setChecked(true);
        // With the CheckBox a51 ticked, clicking yn starts the WeChat sign-in. The test expects
        // string si as the latest toast, no stored token and a login screen that stays open.
        login.findViewById(R.id.yn).performClick();

        LoginActivityTest.await(() -> app.getString(R.string.si).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(AccountManager.getInstance().getUser().getToken());
        assertEquals(false, login.isFinishing());
    }

    @Test
    public void aNewPhoneMakesTheAccountOfThePlatformAccount() throws Exception {
        bindAfterWeChat("open-13611110091", "13611110091");

        LoginActivityTest.await(() -> AccountManager.getInstance().getUser().getToken() != null);
        Store.User user = store.userByMobile("13611110091");
        assertNotNull(user);
        // registerType matches the platform type 3 given to start, and the signed-in token's
        // session belongs to the new user.
        assertEquals(3, user.registerType);
        assertEquals(user.id, store.session(AccountManager.getInstance().getUser().getToken()).userId);
    }

    @Test
    public void thePhoneOfAnAccountIsBoundToItAfterConfirming() throws Exception {
        // Another account already holds the phone, so the bind must end in the confirmation dialog
        // rather than in a new account.
        Store.User holder = store.addUser("13611110092", BackendServer.md5Hex("abc12345").toUpperCase(), 0);
        bindAfterWeChat("open-13611110092", "13611110092");

        LoginActivityTest.await(() -> ShadowDialog.getLatestDialog() != null
                && SetActivityTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "该手机号已被注册，确定绑定当前账号?") != null);
        SetActivityTest.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");

        LoginActivityTest.await(() -> AccountManager.getInstance().getUser().getToken() != null);
        assertEquals(holder.id, store.session(AccountManager.getInstance().getUser().getToken()).userId);
        // Confirming signs in as that holder, and the store still lists one user for the mobile,
        // so no duplicate account was made.
        assertEquals(1, store.usersByMobile("13611110092").size());
    }
}
