/*
 * Signs in an account that the backend registers with type 3, opens settings and taps its phone
 * row, then fills in the bind form. The form steps are: request a code for a new number, wait for
 * the verify token, type the code the backend recorded, and submit. The test then expects
 * MainActivity to be started, and the new number stored on both the backend user and the client's
 * user. The cached verify token is cleared first, so a token left by an earlier test cannot
 * satisfy the wait.
 */
package com.evrodor.module.user.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.EditText;

import com.evrodor.harness.AppHost;
import com.evrodor.harness.TestAccounts;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.verifycode.VerifyCodeManager;
import com.evrodor.module.base.route.SettingRouter;
import com.evrodor.module.main.ui.MainActivity;
import com.evrodor.module.setting.ui.SetActivity;
import com.evrodor.yeemiao.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import server.BackendServer;
import server.Store;

/** Binding a phone number to a WeChat account from the settings' phone row (MoreRouter.openBindPhone), against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BindPhoneNumActivityTest {

    @Test
    public void bindsTheVerifiedPhoneToTheAccount() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        AccountManager.getInstance().logoutUser();
        VerifyCodeManager.getInstance().clearCachedToken(1);
        // An account registered with WeChat (register type 3), signed in.
        Store.User user = backend.store().addUser("13611110093", BackendServer.md5Hex("abc12345").toUpperCase(), 3);
        boolean[] signedIn = new boolean[1];
        AccountManager.getInstance().loginWithPhone("13611110093", "abc12345", new ResultCallback<Void>() {
            @Override
            public void onSuccess(int code, Void data, boolean fromCache) {
                signedIn[0] = true;
            }

            @Override
            public void onFail(int code, String msg) {
                throw new AssertionError(msg);
            }
        });
        // Waits for the login callback and also the user's third-party flag, so the settings
        // screen is built with that account loaded.
        TestAccounts.waitFor(() -> signedIn[0] && AccountManager.getInstance().getUser().isThirdAuth());

        SettingRouter.openSettingHome(app);
        SetActivity settings = Robolectric.buildActivity(SetActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        settings.findViewById(R.id.ams).performClick();
        BindPhoneNumActivity screen = Robolectric.buildActivity(BindPhoneNumActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // The bind form lives in the screen's first fragment, and its fields are found through
        // that fragment's view.
        View form = screen.getSupportFragmentManager().getFragments().get(0).getView();
        ((EditText) form.findViewById(R.id.a4b)).setText("13611110094");
        form.findViewById(R.id.aoi).performClick();
        BindPhoneFragment fragment = (BindPhoneFragment) screen.getSupportFragmentManager().getFragments().get(0);
        // The private token field is set once the verify-code request returns. Only then has the
        // backend recorded the code that lastCode reads.
        TestAccounts.waitFor(() -> ReflectionHelpers.getField(fragment, "token") != null);
        ((EditText) form.findViewById(R.id.aoh)).setText(backend.store().lastCode("13611110094"));
        form.findViewById(R.id.aec).performClick();

        // With no main screen in the stack, the bind's exit opens the main screen instead of finishing.
        TestAccounts.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // user is the backend's own record, so this checks the server side. The next line checks
        // the client's cached user.
        assertEquals("13611110094", user.mobile);
        assertEquals("13611110094", AccountManager.getInstance().getUser().getPhoneNumber());
    }
}
