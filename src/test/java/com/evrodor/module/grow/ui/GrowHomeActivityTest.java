/*
 * Tests the growth home opened with GrowRouter.openHome. It checks that the home shows the
 * backend's growth tools and gives the statistics pager a real height, and that a tool tile routes
 * to its record screen for the same child. It also checks that a weight saved from the 体重 tile
 * appears in the record list opened after saving. Each test signs in a distinct phone and child so
 * backend records do not overlap. tile() walks the view tree for the GrowToolView holding a given
 * label, and Intents started on the application are taken from its shadow to build each next
 * screen.
 */
package com.evrodor.module.grow.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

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
import com.evrodor.module.grow.widget.GrowToolView;
import com.evrodor.yeemiao.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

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
        // 用药 serves as the readiness signal; all seven labels are checked only after it appears.
        TestAccounts.waitFor(() -> AppHost.describe(activity).contains("用药"));

        String shown = AppHost.describe(activity);
        for (String tool : new String[]{"喂食", "换尿布", "睡眠", "活动玩耍", "花销", "妈妈挤奶", "用药"}) {
            assertTrue(tool + " in " + shown, shown.contains(tool));
        }
        // the statistics pager (the tabs' view pager) is laid out with a height, so its charts are seen
        View pager = activity.findViewById(R.id.aox);
        TestAccounts.waitFor(() -> pager.getVisibility() == View.VISIBLE);
        // Requesting layout and idling runs a layout pass, after which a height above 0 shows the
        // pager was measured.
        pager.requestLayout();
        ShadowLooper.idleMainLooper();
        assertTrue("pager height " + pager.getHeight(), pager.getHeight() > 0);
    }

    /** A tool tile opens the tool's record screen by the tool's link, for the home's child. */
    @Test
    public void toolTileOpensItsRecordScreen() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        TestAccounts.signIn(backend, "13812140102", 1214102L);
        Application app = RuntimeEnvironment.getApplication();
        GrowRouter.openHome(app, 1214102L, UrlBuilder.createWithPath("test"), true);
        Activity home = Robolectric.buildActivity(GrowHomeActivity.class, Shadows.shadowOf(app).getNextStartedActivity()).setup().get();
        TestAccounts.waitFor(() -> tile(home.getWindow().getDecorView(), "喂食") != null);

        tile(home.getWindow().getDecorView(), "喂食").performClick();
        // peek rather than get, so the Intent stays queued for the next line to take.
        TestAccounts.waitFor(() -> Shadows.shadowOf(app).peekNextStartedActivity() != null);
        Intent opened = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(FeedingActivity.class.getName(), opened.getComponent().getClassName());
        // The childId extra must carry the home's child; a missing extra returns -1 and fails the
        // check.
        assertEquals(1214102L, opened.getLongExtra("childId", -1));
        FeedingActivity record = Robolectric.buildActivity(FeedingActivity.class, opened).setup().get();
        ToolCategoryAdapter kinds = ReflectionHelpers.getField(record, "toolAdapter");
        TestAccounts.waitFor(() -> kinds.getItemCount() > 0);
        // Index 2 of the loaded kinds must be 配方奶, showing the record screen loaded the feeding
        // kinds.
        assertEquals("配方奶", kinds.getItem(2).getTypeDesc());
    }

    /** A weight saved from the 体重 tile is listed under 体重, the list the save opens, with its date row. */
    @Test
    public void weightSavedFromItsTileIsListedUnderWeight() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        TestAccounts.signIn(backend, "13812140103", 1214103L);
        Application app = RuntimeEnvironment.getApplication();
        Activity home = GrowStatisticChartTest.openHome(1214103L);
        TestAccounts.waitFor(() -> tile(home.getWindow().getDecorView(), "体重") != null);
        tile(home.getWindow().getDecorView(), "体重").performClick();
        TestAccounts.waitFor(() -> Shadows.shadowOf(app).peekNextStartedActivity() != null);
        Activity record = Robolectric.buildActivity(GrowthRecordActivity.class, Shadows.shadowOf(app).getNextStartedActivity()).setup().get();
        ((EditText) record.findViewById(R.id.ml)).setText("8.5");
        // Today's date as MM-dd is taken before saving because the list row is expected to show
        // it; Locale.ROOT keeps the digits ASCII.
        String day = new SimpleDateFormat("MM-dd", Locale.ROOT).format(new Date());
        record.findViewById(R.id.aaf).performClick();
        TestAccounts.waitFor(() -> Shadows.shadowOf(app).peekNextStartedActivity() != null);
        Intent opened = Shadows.shadowOf(app).getNextStartedActivity();
        // The save opens the list with code 4500, and the list is built from that Intent.
        assertEquals(4500, opened.getIntExtra("code", 0));
        Activity list = Robolectric.buildActivity(RecordListActivity.class, opened).setup().get();
        TestAccounts.waitFor(() -> AppHost.describe(list).contains("8.5"));

        String shown = AppHost.describe(list);
        assertTrue(shown, shown.contains("8.5") && shown.contains(day));
    }

    private static GrowToolView tile(View view, String name) {
        // A match needs both the tile type and the label somewhere inside it. The view is checked
        // before its children, so the outermost matching tile in the first branch that holds one
        // is returned.
        if (view instanceof GrowToolView && AppHost.withText(view, name) != null) {
            return (GrowToolView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                GrowToolView found = tile(((ViewGroup) view).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
