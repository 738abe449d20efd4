/*
 * Drives the play-timing screen end to end against the test backend. It signs in, routes to record
 * type 4300 and builds the activity from the intent the router started. It then presses finish
 * before and after starting the timer, and saves. The backend's request log is sliced from just
 * before the save click, so only the save's own request is checked.
 */
package com.evrodor.module.grow.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.evrodor.harness.AppHost;
import com.evrodor.harness.TestAccounts;
import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.module.base.route.GrowRouter;
import com.evrodor.yeemiao.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.List;

import server.BackendServer;

/**
 * The sleep-and-play screen (GrowRouter.openRecord 4300): a timed play is finished and saved; finishing
 * before the timer has started is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayingActivityTest {

    @Test
    public void timedPlayIsSaved() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        TestAccounts.signIn(backend, "13812140031", 1214031L);
        Application app = RuntimeEnvironment.getApplication();
        // Routes to type 4300 for the child id used at sign-in; the intent is not launched but
        // read back from the application's shadow on the next line.
        GrowRouter.openRecord(app, 4300, 1214031L, null, UrlBuilder.createWithPath("test"), true);
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        PlayingActivity activity = Robolectric.buildActivity(PlayingActivity.class, intent).setup().get();
        // The clicks below need view adz, so the test waits until it exists before going on.
        TestAccounts.waitFor(() -> activity.findViewById(R.id.adz) != null);

        activity.findViewById(R.id.ae8).performClick();
        ShadowLooper.idleMainLooper();
        // Finishing before the timer is started must be refused with this toast, not saved.
        assertEquals("请先开始计时", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.adz).performClick();
        // Advances the main looper's clock by 75 seconds, so the timer started by the click has
        // run before finish is pressed.
        ShadowLooper.idleMainLooper(75, TimeUnit.SECONDS);
        activity.findViewById(R.id.ae8).performClick();
        // Log size before the save click; the assertion looks only at entries added after this
        // index.
        int seen = backend.store().log().size();
        activity.findViewById(R.id.a10).performClick();
        TestAccounts.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        List<String> log = backend.store().log();
        // The slice is also the failure message, so a miss shows which requests the save did make.
        assertTrue(log.subList(seen, log.size()).toString(), log.subList(seen, log.size()).contains("/growup/childGrowthLog/daily/playing/addOrEditV2 -> 00000"));
    }
}
