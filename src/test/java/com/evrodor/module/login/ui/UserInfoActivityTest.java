/*
 * Opens the user-info screen through LoginRouter for an account signed in on the backend, then
 * edits the nickname, gender and introduction through their screens. Each change is checked on
 * both the server's user record and AccountManager's local user. openUserInfo checks the router's
 * intent before building the screen, and openNickname builds on it. The empty-nickname case
 * instead reads the store's request log to check that nothing was sent.
 */
package com.evrodor.module.login.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.evrodor.harness.AppHost;
import com.evrodor.harness.TestAccounts;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.route.LoginRouter;
import com.evrodor.module.setting.ui.EditIntroductionActivity;
import com.evrodor.yeemiao.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ics.datepicker.SimplePickerDialog;
import server.BackendServer;
import server.Store;

/**
 * The user's own info as LoginRouter.openUserInfo opens it, against the backend stand-in: the
 * nickname, the gender and the introduction, and the check of an empty nickname.
 */
@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {

    private Application app;
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = AppHost.backend();
        AppHost.registerRoutes();
        AccountManager.getInstance().logoutUser();
    }

    private UserInfoActivity openUserInfo() {
        LoginRouter.openUserInfo(app, false);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Fails early if LoginRouter started another screen, so later failures cannot come from
        // building the wrong activity.
        assertEquals(UserInfoActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(UserInfoActivity.class, intent).setup().get();
    }

    private ModifyUserNicknameActivity openNickname() {
        UserInfoActivity info = openUserInfo();
        // Clicking amr starts the nickname screen, whose intent is taken from the info screen's
        // shadow.
        info.findViewById(R.id.amr).performClick();
        return Robolectric.buildActivity(ModifyUserNicknameActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
    }

    @Test
    public void changesTheNickname() throws Exception {
        Store.User user = TestAccounts.signIn(backend, "13611110031", 1361111003101L);
        ModifyUserNicknameActivity screen = openNickname();
        ((EditText) screen.findViewById(R.id.akh)).setText("Xiaoming");
        screen.findViewById(R.id.aec).performClick();

        // The save is asynchronous and the screen finishes once it succeeds, so waiting for
        // isFinishing puts the checks after the reply.
        TestAccounts.waitFor(screen::isFinishing);
        assertEquals("Xiaoming", AccountManager.getInstance().getUser().getNickName());
        assertEquals("Xiaoming", user.nickname);
        // A freshly opened info screen also shows the new nickname, so the screen reads the stored
        // value.
        assertTrue(AppHost.describe(openUserInfo()).contains("Xiaoming"));
    }

    @Test
    public void anEmptyNicknameIsRefusedWithoutACall() throws Exception {
        Store.User user = TestAccounts.signIn(backend, "13611110032", 1361111003201L);
        String nickname = user.nickname;
        ModifyUserNicknameActivity screen = openNickname();
        // The log size is taken only after the screens are open, so the sublist checked later
        // holds just the requests made by the save attempt.
        int before = backend.store().log().size();
        ((EditText) screen.findViewById(R.id.akh)).setText("");
        screen.findViewById(R.id.aec).performClick();

        assertEquals(app.getString(R.string.g1), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertEquals(nickname, user.nickname);
        // No logged request starts with the update path, which shows that the refusal with toast
        // g1 happened before any call.
        assertTrue(backend.store().log().subList(before, backend.store().log().size()).stream().noneMatch(line -> line.startsWith("/user/updateUserInfo")));
    }

    @Test
    public void changesTheGender() throws Exception {
        Store.User user = TestAccounts.signIn(backend, "13611110033", 1361111003301L);
        UserInfoActivity info = openUserInfo();
        info.findViewById(R.id.amo).performClick();
        SimplePickerDialog picker = (SimplePickerDialog) ShadowDialog.getLatestDialog();
        // Index 1 of the picker is chosen before confirming, and the test expects it to become
        // gender 1 both on the server and locally.
        picker.setCurrent(1);
        picker.findViewById(ics.datepicker.R.id.confirm_btn).performClick();

        TestAccounts.waitFor(() -> AppHost.describe(info).contains("男"));
        assertEquals(Integer.valueOf(1), user.gender);
        assertEquals(1, AccountManager.getInstance().getUser().getGender());
    }

    @Test
    public void editsTheIntroduction() throws Exception {
        Store.User user = TestAccounts.signIn(backend, "13611110034", 1361111003401L);
        UserInfoActivity info = openUserInfo();
        info.findViewById(R.id.amq).performClick();
        // Clicking amq starts the introduction editor, which is built from the intent the info
        // screen started.
        EditIntroductionActivity screen = Robolectric.buildActivity(EditIntroductionActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
        ((EditText) screen.findViewById(R.id.ma)).setText("Mother of two");
        screen.findViewById(R.id.aec).performClick();

        // The editor finishes after the saved reply, and only then must the server record and the
        // local introduction both hold the text.
        TestAccounts.waitFor(screen::isFinishing);
        assertEquals("Mother of two", user.description);
        assertEquals("Mother of two", AccountManager.getInstance().getUser().getIntroduction());
    }
}
