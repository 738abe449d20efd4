package com.evrodor.module.grow.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import androidx.fragment.app.Fragment;

import com.evrodor.harness.AppHost;
import com.evrodor.harness.TestAccounts;
import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.module.base.model.alarm.week.GrowService;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.vo.ResultGraphOrder;
import com.evrodor.module.base.api.response.result.ResultGrowRecord;
import com.evrodor.module.base.route.GrowRouter;
import com.evrodor.module.grow.ui.fragment.GrowRecordAdapter;
import com.evrodor.module.grow.ui.fragment.GrowStatisticFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import server.BackendServer;

/**
 * The growth home after a stored diaper record: its remind card (remind/card) names the record
 * and the statistics tab's chart header (daily/graphOrder) holds the diaper chart of its day.
 */
@RunWith(RobolectricTestRunner.class)
public class GrowStatisticChartTest {

    @Test
    public void statisticsChartShowsTheStoredRecord() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        TestAccounts.signIn(backend, "13812141501", 1214151L);
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date());
        boolean[] saved = new boolean[1];
        GrowService.getInstance().addGrowEvent(1214151L, 4101, now, null, null, new ResultCallback<ResultGrowRecord>() {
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
        GrowRouter.openHome(app, 1214151L, UrlBuilder.createWithPath("test"), true);
        GrowHomeActivity activity = Robolectric.buildActivity(GrowHomeActivity.class, Shadows.shadowOf(app).getNextStartedActivity()).setup().get();
        Object[] orders = new Object[1];
        TestAccounts.waitFor(() -> (orders[0] = header(activity)) != null && AppHost.describe(activity).contains("上次嘘嘘"));

        // the remind card names the latest record; the statistics header holds its chart (diapers, the record's day)
        assertTrue(AppHost.describe(activity), AppHost.describe(activity).contains("上次嘘嘘：" + now));
        List<ResultGraphOrder> charts = (List<ResultGraphOrder>) orders[0];
        assertEquals(1, charts.size());
        assertEquals(4100, charts.get(0).typeCode);
        assertEquals(now.substring(0, 10), charts.get(0).sortTime);
    }

    private static Object header(GrowHomeActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof GrowStatisticFragment) {
                GrowRecordAdapter adapter = ReflectionHelpers.getField(f, "adapter");
                return adapter == null ? null : adapter.getHeader();
            }
        }
        return null;
    }
}
