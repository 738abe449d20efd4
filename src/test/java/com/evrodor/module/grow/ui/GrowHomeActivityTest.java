package com.evrodor.module.grow.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import com.evrodor.common.widget.list.BaseListAdapter;
import com.evrodor.common.widget.list.LazyListView;
import com.evrodor.harness.AppHost;
import com.evrodor.harness.TestAccounts;
import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.module.base.api.response.result.ResultGrowRecord;
import com.evrodor.module.base.model.alarm.week.GrowService;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.vo.ResultGraphOrder;
import com.evrodor.module.base.route.GrowRouter;
import com.evrodor.module.grow.ui.fragment.GrowRecordAdapter;
import com.evrodor.yeemiao.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import server.BackendServer;

/**
 * The growth home (GrowRouter.openHome) lists the growth tools the backend serves, in its two-column grid,
 * and lays out its statistics pager with a height.
 */
@RunWith(RobolectricTestRunner.class)
public class GrowHomeActivityTest {

    @Test
    public void homeListsTheGrowthTools() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        TestAccounts.signIn(backend, "13812140101", 1214101L);
        Application app = RuntimeEnvironment.getApplication();
        GrowRouter.openHome(app, 1214101L, UrlBuilder.createWithPath("test"), true);
        Activity activity = Robolectric.buildActivity(GrowHomeActivity.class, Shadows.shadowOf(app).getNextStartedActivity()).setup().get();
        TestAccounts.waitFor(() -> AppHost.describe(activity).contains("用药"));

        String shown = AppHost.describe(activity);
        for (String tool : new String[]{"喂食", "换尿布", "睡眠", "活动玩耍", "花销", "妈妈挤奶", "用药"}) {
            assertTrue(tool + " in " + shown, shown.contains(tool));
        }
        // the statistics pager (the tabs' view pager) is laid out with a height, so its charts are seen
        View pager = activity.findViewById(R.id.aox);
        TestAccounts.waitFor(() -> pager.getVisibility() == View.VISIBLE);
        pager.requestLayout();
        ShadowLooper.idleMainLooper();
        assertTrue("pager height " + pager.getHeight(), pager.getHeight() > 0);
    }
}
