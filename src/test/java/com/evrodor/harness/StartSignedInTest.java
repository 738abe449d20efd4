package com.evrodor.harness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.route.MainRouter;
import com.evrodor.module.main.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;

import server.BackendServer;

/** Behind the splash's check: a user signs in through the app's own account code, then the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartSignedInTest {

    @Test
    public void signedInUserReachesTheMainScreen() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        backend.store().addUser("13800000001", BackendServer.md5Hex("secret1"), 0);

        AtomicBoolean signedIn = new AtomicBoolean();
        AccountManager.getInstance().loginWithPhone("13800000001", "secret1", new ResultCallback<Void>() {
            @Override
            public void onSuccess(int code, Void data, boolean fromNet) {
                signedIn.set(true);
            }

            @Override
            public void onFail(int code, String msg) {
            }
        });
        for (int i = 0; i < 100 && !signedIn.get(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(signedIn.get());
        assertTrue(AccountManager.getInstance().getUser().isTokenExist());

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MainRouter.openMainClearStack(host, false);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        System.out.println("[start] " + AppHost.describe(main));
    }
}
