/*
 * Drives MainActivity the way a signed-in user reaches it, against the harness backend. Each test
 * signs in, arranges server state and opens the screen through MainRouter.openMainClearStack. Two
 * tests publish a version and post the start event, waiting until HospitalManager holds or drops
 * it, then check whether a VersionUpdateDialog shows. One lays out the home list until the points
 * card shows and checks its description. One checks the order of cached and fetched home-function
 * answers during sign-in. The @After step waits for earlier asynchronous work after every test.
 */
package com.evrodor.module.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.view.View;

import com.evrodor.harness.AppHost;
import com.evrodor.harness.TestAccounts;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.config.HospitalManager;
import com.evrodor.module.base.model.event.AppEvent;
import com.evrodor.module.base.model.function.FunctionCache;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.route.MainRouter;
import com.evrodor.module.base.ui.VersionUpdateDialog;
import com.evrodor.yeemiao.R;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.BackendServer;
import server.Store;

/** The main screen as a signed-in user reaches it at start. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Starts the main screen through the router from a throwaway host activity, then builds
     * MainActivity from the intent the router recorded, so it gets the router's extras and flags.
     */
    private static MainActivity openMain() {
        Application app = RuntimeEnvironment.getApplication();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MainRouter.openMainClearStack(host, false);
        return Robolectric.buildActivity(MainActivity.class, Shadows.shadowOf(app).getNextStartedActivity()).setup().get();
    }

    /** The main screen's replies come back while this test's looper is still there. */
    @After
    public void letTheMainScreensWorkFinish() throws Exception {
        AppHost.settleEarlierWork();
    }

    @Test
    public void newerVersionFoundAtStartIsOfferedWithWhatItBrings() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        TestAccounts.signIn(backend, "13632000011", 1363200001101L);
        JsonObject version = new JsonObject();
        // Integer.MAX_VALUE is the largest int, so no installed build id can exceed it and the
        // version counts as newer.
        version.addProperty("buildId", Integer.MAX_VALUE);
        version.addProperty("versionName", "9.9.9");
        version.addProperty("appUrl", backend.baseUrl() + "/app.apk");
        // The introduction carries markup; the dialog must show it as the plain words "Faster
        // start" without the tags.
        version.addProperty("introduce", "<b>Faster</b> start");
        backend.store().publishVersion(version);
        try {
            // the splash's start event: AppManager's startup work checks the version and keeps the one found
            EventBus.getDefault().post(new AppEvent(1));
            // Polls until the startup check has kept the version, so openMain below finds it
            // already stored.
            TestAccounts.waitFor(() -> HospitalManager.getInstance().getVersionInfo() != null);
        } finally {
            // Unpublished in finally so later tests on the same backend find no newer version even
            // if the wait fails.
            backend.store().publishVersion(null);
        }

        MainActivity main = openMain();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog must be a VersionUpdateDialog that is showing; its text is then
        // searched in the window's decor view.
        assertTrue(String.valueOf(dialog), dialog instanceof VersionUpdateDialog && dialog.isShowing());
        View shown = dialog.getWindow().getDecorView();
        assertTrue(AppHost.withText(shown, "9.9.9") != null);
        assertTrue(AppHost.withText(shown, "Faster start") != null);
        // Offering the update must not close the main screen.
        assertFalse(main.isFinishing());
    }

    @Test
    public void versionKeptAtAnEarlierStartIsNotOfferedOnceNoneIsNewer() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        TestAccounts.signIn(backend, "13632000013", 1363200001301L);
        JsonObject version = new JsonObject();
        version.addProperty("buildId", Integer.MAX_VALUE);
        version.addProperty("versionName", "9.9.8");
        version.addProperty("appUrl", backend.baseUrl() + "/app.apk");
        version.addProperty("introduce", "Faster start");
        backend.store().publishVersion(version);
        try {
            EventBus.getDefault().post(new AppEvent(1));
            TestAccounts.waitFor(() -> HospitalManager.getInstance().getVersionInfo() != null);
        } finally {
            backend.store().publishVersion(null);
        }
        // the next start: the server has no newer version any more
        EventBus.getDefault().post(new AppEvent(1));
        // The kept version must be cleared before openMain, so the screen has nothing to offer.
        TestAccounts.waitFor(() -> HospitalManager.getInstance().getVersionInfo() == null);

        openMain();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Passes when there is no dialog at all or when the latest one is not a showing
        // VersionUpdateDialog.
        assertFalse(String.valueOf(dialog), dialog instanceof VersionUpdateDialog && dialog.isShowing());
    }

    @Test
    public void pointsCardShowsItsDescription() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        TestAccounts.signIn(backend, "13632000012", 1363200001201L);

        MainActivity main = openMain();
        // On each poll the list is measured and laid out by hand at 1080 by 20000 px so rows far
        // down the feed are bound; polling stops once the points card text appears.
        TestAccounts.waitFor(() -> {
            View list = main.findViewById(R.id.xn);
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 20000);
            return AppHost.describe(main).contains("赚积分");
        });
        String shown = AppHost.describe(main);
        // The card's description must be filled in after the separator, and the next check rules
        // out a null value printed in its place.
        assertTrue(shown, shown.contains("·  今日已完成"));
        assertFalse(shown, shown.contains("·  null"));
    }

    /** A screen that asks for the home functions while the sign-in's fetch of them is under way hears the cached answer, then the fetched one. */
    @Test
    public void homeFunctionsAskedForDuringTheSignInsFetchReachTheScreen() throws Exception {
        BackendServer backend = AppHost.backend();
        // The password is stored as uppercase MD5 hex, while loginWithPhone below is given the
        // plain password.
        Store.User user = backend.store().addUser("13632000014", BackendServer.md5Hex("123456").toUpperCase(), 0);
        JsonObject child = new JsonObject();
        child.addProperty("id", 1363200001401L);
        child.addProperty("name", "Bao");
        child.addProperty("birthday", "2026-01-01 00:00:00");
        // a region of its own, whose functions no earlier test fetched
        child.addProperty("regionId", 1363200014L);
        // Attaches the child to the user so the sign-in has a region whose functions are fetched.
        user.children.add(child);
        List<String> answers = new ArrayList<>();
        ResultCallback<Void> screen = new ResultCallback<Void>() {
            @Override
            public void onSuccess(int code, Void data, boolean fromCache) {
                answers.add(fromCache ? "cached" : "fetched");
            }

            @Override
            public void onFail(int code, String msg) {
                answers.add(msg);
            }
        };
        // The refresh is requested from inside the login's success callback, while the sign-in's
        // own fetch of the functions is under way.
        AccountManager.getInstance().loginWithPhone("13632000014", "123456", new ResultCallback<Void>() {
            @Override
            public void onSuccess(int code, Void data, boolean fromCache) {
                FunctionCache.getInstance().refreshFunctions(screen);
            }

            @Override
            public void onFail(int code, String msg) {
                throw new AssertionError(msg);
            }
        });
        // Waits for exactly two answers; a failure message would be recorded too and then break
        // the order check.
        TestAccounts.waitFor(() -> answers.size() == 2);
        // The cached answer must arrive first and the fetched one second.
        assertEquals(Arrays.asList("cached", "fetched"), answers);
    }
}
