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

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import server.BackendServer;

/** The growth home (GrowRouter.openHome) lists the growth tools the backend serves, in its two-column grid. */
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
    }

    /** The statistics page heads its records with the charts of the kinds the child has records of. */
    @Test
    public void statisticsChartTheRecordedKinds() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        TestAccounts.signIn(backend, "13812140102", 1214102L);
        boolean[] saved = new boolean[1];
        GrowService.getInstance().addGrowEvent(1214102L, 4101, "2026-06-01 10:00", null, null, new ResultCallback<ResultGrowRecord>() {
            @Override
            public void onSuccess(int code, ResultGrowRecord data, boolean fromCache) {
                saved[0] = true;
            }

            @Override
            public void onFail(int code, String msg) {
                throw new AssertionError(msg);
            }
        });
        TestAccounts.waitFor(() -> saved[0]);
        Application app = RuntimeEnvironment.getApplication();
        GrowRouter.openHome(app, 1214102L, UrlBuilder.createWithPath("test"), true);
        Activity activity = Robolectric.buildActivity(GrowHomeActivity.class, Shadows.shadowOf(app).getNextStartedActivity()).setup().get();
        TestAccounts.waitFor(() -> charts(activity.getWindow().getDecorView()) != null);

        List<ResultGraphOrder> charts = charts(activity.getWindow().getDecorView());
        assertEquals(1, charts.size());
        assertEquals(4101, charts.get(0).typeCode);
    }

    /** The chart kinds heading the statistics list (its adapter's header), or null while there are none. */
    @SuppressWarnings("unchecked")
    private static List<ResultGraphOrder> charts(View view) {
        if (view instanceof LazyListView && ((LazyListView) view).getAdapter() != null) {
            BaseListAdapter<?, ?, ?, ?> list = ReflectionHelpers.getField(((LazyListView) view).getAdapter(), "adapter");
            if (list instanceof GrowRecordAdapter && list.getHeader() != null) {
                return (List<ResultGraphOrder>) list.getHeader();
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            List<ResultGraphOrder> found = charts(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
