package com.evrodor.module.grow.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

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

import java.time.Duration;
import java.util.List;

import server.BackendServer;

/**
 * The mother's milking screen (GrowRouter.openRecord 4400): a timed milking with its amounts and
 * stock is saved; the amounts and the stock are asked for in turn before that.
 */
@RunWith(RobolectricTestRunner.class)
public class MilkingActivityTest {

    @Test
    public void timedMilkingIsSaved() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        TestAccounts.signIn(backend, "13812140041", 1214041L);
        Application app = RuntimeEnvironment.getApplication();
        GrowRouter.openRecord(app, 4400, 1214041L, null, UrlBuilder.createWithPath("test"), true);
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        MilkingActivity activity = Robolectric.buildActivity(MilkingActivity.class, intent).setup().get();
        TestAccounts.waitFor(() -> activity.findViewById(R.id.wn) != null);

        activity.findViewById(R.id.wn).performClick();
        ShadowLooper.idleMainLooper(Duration.ofSeconds(100));
        activity.findViewById(R.id.ae8).performClick();
        activity.findViewById(R.id.a10).performClick();
        assertEquals("请输入挤奶总量", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.wh)).setText("60");
        ((EditText) activity.findViewById(R.id.a_4)).setText("40");
        activity.findViewById(R.id.a10).performClick();
        assertEquals("请输入库存", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.ae7)).setText("3");
        int seen = backend.store().log().size();
        activity.findViewById(R.id.a10).performClick();
        TestAccounts.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        List<String> log = backend.store().log();
        assertTrue(log.subList(seen, log.size()).toString(), log.subList(seen, log.size()).contains("/growup/childGrowthLog/daily/milking/addOrEditV2 -> 00000"));
    }
}
