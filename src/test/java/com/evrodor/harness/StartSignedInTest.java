/*
 * Signs a user in against the local backend, posts the splash's start event, then waits until the
 * SDK initializer reports done and the backend log shows the region, version-check and
 * third-platform-list calls. Calls are looked up from a log mark taken before the event, except
 * the region list, which is searched from the log's start. The test then opens the main screen
 * through MainRouter and builds it from the started intent. The @After method settles that
 * screen's work before the next test.
 */
package com.evrodor.harness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.event.AppEvent;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.sdkinit.SdkInitializer;
import com.evrodor.module.base.route.MainRouter;
import com.evrodor.module.main.ui.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import server.BackendServer;

/**
 * Behind the splash's check: a user signs in through the app's own account code, the splash's start
 * event sets off the startup work, then the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartSignedInTest {

    /** The main screen's replies come back while this test's looper is still there. */
    @After
    public void letTheMainScreensWorkFinish() throws Exception {
        AppHost.settleEarlierWork();
    }

    @Test
    public void signedInUserReachesTheMainScreen() throws Exception {
        // backend() comes before any app code runs, so the app's calls reach the local server;
        // registerRoutes then fills ARouter's tables for MainRouter.
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        // The backend stores the MD5 hex of the password, while the app is given the plain
        // password.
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
        // The login reply arrives on the main looper, so the looper is idled between sleeps. There
        // are up to 100 rounds of 50 ms, about 5 s; after that, the assertion below reports the
        // failure.
        for (int i = 0; i < 100 && !signedIn.get(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(signedIn.get());
        assertTrue(AccountManager.getInstance().getUser().isTokenExist());

        // What SplashActivity.startNextScreen does before it opens the next screen.
        int mark = backend.store().log().size();
        EventBus.getDefault().post(new AppEvent(1));
        // All four conditions are polled together, so the checks below run only once every startup
        // call has been logged or the wait has run out.
        TestAccounts.waitFor(() -> SdkInitializer.getInstance().isInitialized()
                && lastCall(backend, 0, "/region/list -> ") != null
                && lastCall(backend, mark, "/version/check -> ") != null
                && lastCall(backend, mark, "/oauth/initOauth/getThirdPlatformList -> ") != null);
        assertTrue(SdkInitializer.getInstance().isInitialized());
        // The regions are fetched at most once an hour (RegionDataLoader), so an earlier start in
        // this process may have made that call.
        for (String call : new String[]{"/region/list -> ", "/version/check -> ", "/oauth/initOauth/getThirdPlatformList -> "}) {
            String line = lastCall(backend, call.startsWith("/region") ? 0 : mark, call);
            assertTrue(call, line != null);
            System.out.println("[start] startup work: " + line);
        }
        // Umeng's UMConfigure.init toasts these from threads of its own when its asms library is
        // missing, or the share SDK's UMShareAPI is older than 7.1.0.
        assertFalse(ShadowToast.showedToast("SDK 初始化失败，请检查是否集成umeng-asms-1.2.X.aar库。"));
        assertFalse(ShadowToast.showedToast("基础组件库9.3.x版本仅支持6.2.0及更高版本推送SDK、7.1.0及更高版本分享SDK。"));

        // A bare Activity serves as the caller for MainRouter. Robolectric records the started
        // intent without starting anything, so the intent is read back from the Application's
        // shadow and MainActivity is built from it by hand.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MainRouter.openMainClearStack(host, false);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        System.out.println("[start] " + AppHost.describe(main));
    }

    /** The backend's last log line from index from on that starts with call, or null. */
    private static String lastCall(BackendServer backend, int from, String call) {
        // Scans backwards, so the newest match wins; a from past the log's last index makes the
        // loop never run and returns null.
        List<String> log = backend.store().log();
        for (int i = log.size() - 1; i >= from; i--) {
            if (log.get(i).startsWith(call)) {
                return log.get(i);
            }
        }
        return null;
    }
}
