/*
 * Drives LoginActivity against the BackendServer's Store. setUp signs out and registers routes
 * before each test. openLoginScreen and signIn go through LoginRouter and build the started
 * activity, and await polls a condition while draining the main looper; other test classes reuse
 * all three. The cases cover password sign-in, code sign-in, an empty phone refused without a
 * call, the one-tap path falling back to the code sign-in screen, and a phone with two accounts
 * where a chooser dialog picks one.
 */
package com.evrodor.module.login.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.evrodor.harness.AppHost;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.verifycode.VerifyCodeManager;
import com.evrodor.module.base.route.LoginRouter;
import com.evrodor.module.setting.ui.SetActivityTest;
import com.google.gson.JsonObject;
import com.evrodor.module.login.widget.VCodeButton;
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

import java.util.function.BooleanSupplier;

import server.BackendServer;
import server.Store;

/**
 * The sign-in screen as LoginRouter opens it, against the backend stand-in: phone and password,
 * phone and verification code, and the check of an empty phone number.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private Application app;
    private Store store;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        store = AppHost.backend().store();
        AppHost.registerRoutes();
        // Signing out first keeps a token left by an earlier test from satisfying the token waits
        // below.
        AccountManager.getInstance().logoutUser();
    }

    /** LoginRouter.openLogin without the privacy check or one-tap SDK (fastAuthSwitch), as the code offers. */
    static LoginActivity openLoginScreen(Application app, boolean password) {
        LoginRouter.openLogin(app, password, true, false);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Asserting the class keeps an unrelated queued intent from being built as the sign-in
        // screen.
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    /**
     * Polls up to 600 times, 25 ms apart (about 15 s), and idles the main looper each round so
     * posted callbacks run. The final assert checks once more, so a condition met on the last
     * round still passes.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Signs in on the sign-in screen with phone and password; returns the token the app keeps. */
    static String signIn(Application app, String phone, String password) throws Exception {
        // Same route as openLoginScreen in password mode. The intent is built directly without the
        // class check.
        LoginRouter.openLogin(app, true, true, false);
        Intent intent = shadowOf(app).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.yl)).setText(phone);
        ((EditText) login.findViewById(R.id.yh)).setText(password);
        ((CheckBox) login.findViewById(R.id.a51)).setChecked(true);
        // The box a51 is checked before every submit in these tests, so only the field values
        // decide the outcome.
        login.findViewById(R.id.aec).performClick();
        // A non-null token marks the sign-in as done; it is read again for the return value.
        await(() -> AccountManager.getInstance().getUser().getToken() != null);
        return AccountManager.getInstance().getUser().getToken();
    }

    @Test
    public void signsInWithPhoneAndPassword() throws Exception {
        // The store keeps the upper-case MD5 hex of the password, while the screen is given the
        // plain "abc12345".
        Store.User user = store.addUser("13800000021", BackendServer.md5Hex("abc12345").toUpperCase(), 0);
        String token = signIn(app, "13800000021", "abc12345");
        // store.session maps the app's token back to an account; matching ids show the sign-in
        // landed on this user.
        assertEquals(user.id, store.session(token).userId);
    }

    @Test
    public void signsInWithPhoneAndVerificationCode() throws Exception {
        // A null password gives an account that can only sign in with a code.
        Store.User user = store.addUser("13800000022", null, 0);
        LoginActivity login = openLoginScreen(app, false);
        ((EditText) login.findViewById(R.id.yl)).setText("13800000022");
        login.findViewById(R.id.aoi).performClick();
        // The store records the code when it handles the request; the code is read from there and
        // typed in below.
        await(() -> store.lastCode("13800000022") != null);
        // The backend keeps the code before its reply reaches the app; the countdown starts with the reply's token.
        await(() -> ((VCodeButton) login.findViewById(R.id.aoi)).isCounting());
        ((EditText) login.findViewById(R.id.ym)).setText(store.lastCode("13800000022"));
        ((CheckBox) login.findViewById(R.id.a51)).setChecked(true);
        login.findViewById(R.id.aec).performClick();

        await(() -> AccountManager.getInstance().getUser().getToken() != null);
        assertEquals(user.id, store.session(AccountManager.getInstance().getUser().getToken()).userId);
    }

    @Test
    public void anEmptyPhoneNumberIsRefusedWithoutACall() throws Exception {
        // Recording the log size first limits the later check to calls made during this test.
        int before = store.log().size();
        LoginActivity login = openLoginScreen(app, true);
        ((EditText) login.findViewById(R.id.yl)).setText("");
        ((EditText) login.findViewById(R.id.yh)).setText("abc12345");
        ((CheckBox) login.findViewById(R.id.a51)).setChecked(true);
        // The agreement box is checked and a password is given, so the empty phone is the only
        // thing left to refuse.
        login.findViewById(R.id.aec).performClick();
        // A single idle is enough because the empty-phone check involves no network reply to wait
        // for.
        shadowOf(Looper.getMainLooper()).idle();

        // The toast must carry R.string.fy's text, and no token may appear.
        assertEquals(app.getString(R.string.fy), ShadowToast.getTextOfLatestToast());
        assertNull(AccountManager.getInstance().getUser().getToken());
        // Calls still in flight from earlier tests may land in the log; none of them is a sign-in.
        assertTrue(store.log().subList(before, store.log().size()).stream().noneMatch(line -> line.toLowerCase().contains("login")));
    }

    @Test
    public void oneTapSignInFallsBackToThePhoneSignInScreen() throws Exception {
        // The privacy policy agreed, as the policy screen leaves it; the one-tap stand-in then fails to initialise.
        com.evrodor.module.base.YeemiaoApp.getInstance().getAppComponent().setPolicyAgreed(true);
        // Unlike openLoginScreen, the third argument is false, so this takes the one-tap path the
        // comment above describes.
        LoginRouter.openLogin(app, false, false, false);
        // peekNextStartedActivity waits without consuming, and getNextStartedActivity then takes
        // the intent.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        // A default of true means a missing "login_is_pw" extra fails; false is the code sign-in
        // mode.
        assertEquals(false, intent.getBooleanExtra("login_is_pw", true));
    }

    @Test
    public void aPhoneWithSeveralAccountsSignsInToThePickedOne() throws Exception {
        // A code ticket of type 6 cached by an earlier screen would stand in for the one this test
        // requests.
        VerifyCodeManager.getInstance().clearCachedToken(6);
        Store.User first = store.addUser("13611110051", null, 0);
        // Two accounts share one phone; their children's names, "Dabao" and "Erbao", are how the
        // chooser tells them apart.
        Store.User second = store.addUser("13611110051", null, 0);
        JsonObject child = new JsonObject();
        child.addProperty("name", "Dabao");
        first.children.add(child);
        JsonObject other = new JsonObject();
        other.addProperty("name", "Erbao");
        second.children.add(other);
        LoginActivity login = openLoginScreen(app, false);
        ((EditText) login.findViewById(R.id.yl)).setText("13611110051");
        login.findViewById(R.id.aoi).performClick();
        // verifyCode is set only once the code request's reply is in; until then, typing the code
        // would submit without a ticket.
        await(() -> ReflectionHelpers.getField(login, "verifyCode") != null);
        ((EditText) login.findViewById(R.id.ym)).setText(store.lastCode("13611110051"));
        ((CheckBox) login.findViewById(R.id.a51)).setChecked(true);
        login.findViewById(R.id.aec).performClick();

        // The chooser dialog must be showing and must contain the row for the first account's
        // child before the test clicks it.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && SetActivityTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "儿童:Dabao") != null);
        View chooser = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        SetActivityTest.clickText(chooser, "儿童:Dabao");
        // The row "儿童:Dabao" is picked first, then the dialog's "登录" button confirms.
        SetActivityTest.clickText(chooser, "登录");

        await(() -> AccountManager.getInstance().getUser().getToken() != null);
        // Each account came with its own token; the app keeps the picked one's.
        assertEquals(first.id, store.session(AccountManager.getInstance().getUser().getToken()).userId);
        // The two ids differ, so the session check above really identifies the picked account.
        assertNotEquals(first.id, second.id);
    }
}
