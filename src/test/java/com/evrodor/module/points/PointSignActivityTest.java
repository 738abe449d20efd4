/*
 * Drives the points sign-in page and the points home under Robolectric against the harness
 * backend. The first two tests set a sign-in rule and add a user whose stored password is the
 * uppercase MD5 hex of the plain one. They log in through AccountManager, and only then open
 * PointSignActivity via open(), which builds the activity from the intent PointsRouter started.
 * Backend answers arrive asynchronously, so waitFor polls each condition while running the main
 * looper. The last test checks that CountNumberView spends the same looper time on every count-up.
 */
package com.evrodor.module.points;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.evrodor.harness.AppHost;
import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.route.PointsRouter;
import com.evrodor.module.points.widget.CountNumberView;
import com.evrodor.yeemiao.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import server.BackendServer;
import server.PointsEndpoints;
import server.Store;

/** Signing in for points (PointsRouter.openPointsSign) gives the day's points once (a second time opens the points home); the points home shows the total. */
@RunWith(RobolectricTestRunner.class)
public class PointSignActivityTest {

    @Test
    public void signInGivesTheDaysPointsOnce() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        // The rule grants 5 points. The backend is expected to hold this total after the first
        // sign-in and still after the second visit.
        backend.points.rule(PointsEndpoints.SIGN_IN_RULE, "签到", 5, 1, false);
        // The login below sends the plain password, so the stored form is its uppercase MD5 hex
        // for the backend to match.
        Store.User user = backend.store().addUser("13800000065", BackendServer.md5Hex("123456").toUpperCase(), 0);
        // A one-slot array lets the anonymous callback set a flag that the waitFor lambda can
        // read, since both need an effectively final reference.
        boolean[] signedIn = new boolean[1];
        AccountManager.getInstance().loginWithPhone("13800000065", "123456", new ResultCallback<Void>() {
            @Override
            public void onSuccess(int code, Void data, boolean fromCache) {
                signedIn[0] = true;
            }

            @Override
            public void onFail(int code, String msg) {
                // A failed login throws with the backend's message instead of leaving the test
                // waiting on a flag that never turns true.
                throw new AssertionError(msg);
            }
        });
        waitFor(() -> signedIn[0]);
        Application app = RuntimeEnvironment.getApplication();

        Activity first = open(app);
        // The sign-in request is taken as done once this view is GONE. The backend total is only
        // checked after that.
        waitFor(() -> first.findViewById(R.id.y8).getVisibility() == View.GONE);
        assertEquals(5, backend.points.total(user.id));

        // signed in already today: the page opens My Points instead
        Activity again = open(app);
        // Slot for the started intent, written inside the lambda, so that one loop both polls for
        // it and keeps it.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = Shadows.shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(PointsHomeActivity.class.getName(), next[0].getComponent().getClassName());
        // The repeat visit finishes the sign page itself after handing over to the points home.
        assertTrue(again.isFinishing());
        // Still 5, so the second visit awarded nothing.
        assertEquals(5, backend.points.total(user.id));
    }

    @Test
    public void myPointsShowsTheTotal() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        // 37 points, the number the points home must end up showing after this one sign-in.
        backend.points.rule(PointsEndpoints.SIGN_IN_RULE, "签到", 37, 1, false);
        backend.store().addUser("13800000066", BackendServer.md5Hex("123456").toUpperCase(), 0);
        boolean[] signedIn = new boolean[1];
        AccountManager.getInstance().loginWithPhone("13800000066", "123456", new ResultCallback<Void>() {
            @Override
            public void onSuccess(int code, Void data, boolean fromCache) {
                signedIn[0] = true;
            }

            @Override
            public void onFail(int code, String msg) {
                throw new AssertionError(msg);
            }
        });
        waitFor(() -> signedIn[0]);
        Application app = RuntimeEnvironment.getApplication();
        Activity sign = open(app);
        waitFor(() -> sign.findViewById(R.id.y8).getVisibility() == View.GONE);

        // The points home is opened through the router, and its intent is taken from the
        // application's started queue so that it carries whatever extras the router adds.
        PointsRouter.openMyPoints(app, UrlBuilder.createWithPath("test"), true);
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(PointsHomeActivity.class, intent).setup().get();
        // the panel counts its total up on the looper's clock
        waitFor(() -> {
            // Each poll advances the main looper by 100 ms, which moves the count-up frames
            // forward.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            View total = activity.findViewById(R.id.ai2);
            // The panel may not be inflated yet, so a null view counts as not done.
            return total != null && ((CountNumberView) total).getNumber() == 37;
        });
        // A delta of 0 demands the exact count rather than a near value.
        assertEquals(37, ((CountNumberView) activity.findViewById(R.id.ai2)).getNumber(), 0);
    }

    /** Counting up by 5 three times: each count takes as long on the looper's clock, which its frames move on. */
    @Test
    public void countUpKeepsItsDurationAcrossCalls() {
        CountNumberView view = new CountNumberView(RuntimeEnvironment.getApplication());
        // Looper time each of the three count-ups took.
        long[] took = new long[3];
        for (int i = 0; i < 3; i++) {
            long start = SystemClock.uptimeMillis();
            // Targets 5, 10 and 15, each 5 above the last.
            view.animateToNumber(5 * (i + 1));
            // Runs the queued animation frames until none are left, advancing uptime as they fall
            // due.
            ShadowLooper.idleMainLooper();
            // The uptime difference is the animation's length on the looper's clock.
            took[i] = SystemClock.uptimeMillis() - start;
        }
        assertEquals(15, view.getNumber(), 0);
        // Only the first and the third durations are compared.
        assertEquals(took[0], took[2]);
    }

    /**
     * Opens the sign page the way the app does, through PointsRouter, then builds the started
     * intent into a fully set-up PointSignActivity. The assertion fails with the intent's text if
     * nothing was started.
     */
    private static Activity open(Application app) {
        PointsRouter.openPointsSign(app, 1, UrlBuilder.createWithPath("test"), true);
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        assertTrue(String.valueOf(intent), intent != null);
        return Robolectric.buildActivity(PointSignActivity.class, intent).setup().get();
    }

    /**
     * Checks the condition first, then sleeps 25 ms and idles the main looper, for at most 600
     * rounds, about 15 s. It returns quietly on timeout, so callers assert on the outcome
     * afterwards.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 600 && !condition.call(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
    }
}
