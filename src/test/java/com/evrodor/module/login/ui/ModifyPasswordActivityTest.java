/*
 * Signs in through LoginActivityTest.signIn, opens the change-password screen, and fills in the
 * old and new passwords. It requests a code and enters the one the store recorded, then submits.
 * The app signing out marks completion, and the store must then hold the new password's hash.
 */
package com.evrodor.module.login.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.evrodor.harness.AppHost;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.verifycode.VerifyCodeManager;
import com.evrodor.module.base.route.LoginRouter;
import com.evrodor.yeemiao.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import server.BackendServer;
import server.Store;

/** Changing the password on the screen LoginRouter.openModifyPassword opens, checked with a code. */
@RunWith(RobolectricTestRunner.class)
public class ModifyPasswordActivityTest {

    @Test
    public void changesThePasswordOnTheServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Store store = AppHost.backend().store();
        AppHost.registerRoutes();
        AccountManager.getInstance().logoutUser();
        // A code ticket of this type cached by an earlier screen would stand for the one this test asks for.
        VerifyCodeManager.getInstance().clearCachedToken(VerifyCodeManager.TYPE_9);
        // Passwords are stored as the upper-case MD5 hex of the plain text typed on the screens.
        Store.User user = store.addUser("13800000011", BackendServer.md5Hex("abc12345").toUpperCase(), 0);
        LoginActivityTest.signIn(app, "13800000011", "abc12345");

        LoginRouter.openModifyPassword(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        ModifyPasswordActivity screen = Robolectric.buildActivity(ModifyPasswordActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.a2f).findViewById(R.id.n7)).setText("abc12345");
        ((EditText) screen.findViewById(R.id.a0z).findViewById(R.id.n7)).setText("Xy7#pq91Lm");
        screen.findViewById(R.id.aoi).performClick();
        // The button disables itself before the request; the screen holds the code's ticket once the reply is in.
        LoginActivityTest.await(() -> ReflectionHelpers.getField(screen, "verifyCode") != null);
        ((EditText) screen.findViewById(R.id.aoh)).setText(store.lastCode("13800000011"));
        // The code request must have finished before this submit, since the screen needs the
        // code's ticket.
        screen.findViewById(R.id.aec).performClick();

        // After the change the app signs out and opens the sign-in screen.
        LoginActivityTest.await(() -> AccountManager.getInstance().getUser().getToken() == null);
        // The test reads the field of the object addUser returned, so the store must update that
        // object in place for this to pass.
        assertEquals(BackendServer.md5Hex("Xy7#pq91Lm").toUpperCase(), user.password);
    }
}
