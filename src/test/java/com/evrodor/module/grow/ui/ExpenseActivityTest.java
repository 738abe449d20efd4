/*
 * Exercises the expense record screen in four scenarios: saving a typed amount, refusing an empty
 * amount, saving the kind picked in the grid rather than the default, and reopening a saved record
 * for editing. Each test calls open(), which registers routes, signs in a fresh phone and child
 * through TestAccounts, and routes with code 4700. It then builds the activity from the started
 * Intent. Results are judged from the latest toast and from the backend log, sliced by since()
 * after a count taken just before the save tap.
 */
package com.evrodor.module.grow.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evrodor.harness.AppHost;
import com.evrodor.harness.TestAccounts;
import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.module.base.model.alarm.week.GrowService;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.vo.GrowStatisticRecord;
import com.evrodor.module.base.route.GrowRouter;
import com.evrodor.yeemiao.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.BackendServer;

/**
 * The expense record screen (GrowRouter.openRecord 4700): an amount typed is saved for the child;
 * saving without an amount is refused on the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpenseActivityTest {

    /**
     * The exact log line of the save request; tests compare whole lines, so any change to the path
     * or the logged result breaks them.
     */
    private static final String SAVED = "/growup/childGrowthLog/daily/expense/addOrEditV2 -> 00000";

    @Test
    public void expenseIsSaved() throws Exception {
        BackendServer backend = AppHost.backend();
        // Each test uses its own phone and child id, so records from one test never appear in
        // another's lookups or log checks.
        Activity activity = open(backend, "13812140011", 1214011L);
        ((EditText) activity.findViewById(R.id.ai1)).setText("35.5");
        int seen = backend.store().log().size();
        activity.findViewById(R.id.aaf).performClick();
        TestAccounts.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertTrue(since(backend, seen).toString(), since(backend, seen).contains(SAVED));
    }

    @Test
    public void emptyAmountIsRefused() throws Exception {
        BackendServer backend = AppHost.backend();
        Activity activity = open(backend, "13812140012", 1214012L);
        int seen = backend.store().log().size();
        activity.findViewById(R.id.aaf).performClick();
        // This waits only until some toast appears; the assertion then pins its text to the
        // empty-amount message.
        TestAccounts.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());
        // The refusal must happen on the screen: no save line may follow the tap, and the activity
        // must stay open.
        assertFalse(since(backend, seen).contains(SAVED));
        assertFalse(activity.isFinishing());
    }

    /** The kind picked on the screen (教育, after 玩具) is the one saved, not the first (食品). */
    @Test
    public void pickedKindIsSaved() throws Exception {
        BackendServer backend = AppHost.backend();
        Activity activity = open(backend, "13812140013", 1214013L);
        // Taps 玩具 and then 教育. The saved type checked below, 4703, must be 教育's, which proves the
        // later pick replaces the earlier one.
        for (String kind : new String[]{"玩具", "教育"}) {
            // The grid binds its items only during layout, so laidOut() runs on every poll until
            // the kind's text view exists.
            TestAccounts.waitFor(() -> AppHost.withText(laidOut(activity), kind) != null);
            View item = AppHost.withText(laidOut(activity), kind);
            // The matched text view may not be clickable itself; the loop climbs parents until it
            // reaches one with a click listener, which is the grid item.
            while (!item.hasOnClickListeners()) {
                item = (View) item.getParent();
            }
            item.performClick();
        }
        ((EditText) activity.findViewById(R.id.ai1)).setText("88");
        int seen = backend.store().log().size();
        activity.findViewById(R.id.aaf).performClick();
        TestAccounts.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));

        // The match is on the line's ending, so the part before it is not fixed by the test.
        assertTrue(since(backend, seen).toString(), since(backend, seen).stream().anyMatch(line -> line.endsWith(" type 4703 saved for child 1214013")));
    }

    /** A saved expense opens again for editing, showing its time and amount. */
    @Test
    public void savedExpenseOpensForEditing() throws Exception {
        BackendServer backend = AppHost.backend();
        Activity activity = open(backend, "13812140014", 1214014L);
        ((EditText) activity.findViewById(R.id.ai1)).setText("35.5");
        // The time shown before saving is captured so the edit screen can be checked to show the
        // same time.
        String time = ((TextView) activity.findViewById(R.id.oj)).getText().toString();
        activity.findViewById(R.id.aaf).performClick();
        TestAccounts.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        final List<?>[] stored = new List<?>[1];
        // Loads page 1, 20 per page, of the child's 4700 records directly from GrowService, to get
        // the record in the form a list would hold.
        GrowService.getInstance().loadStatistics(4700, 1214014L, null, null, 1, 20, new ResultCallback<List<GrowStatisticRecord>>() {
            @Override
            public void onSuccess(int page, List<GrowStatisticRecord> data, boolean isNeedCache) {
                stored[0] = data;
            }

            @Override
            public void onFail(int resultCode, String message) {
                throw new AssertionError(message);
            }
        });
        TestAccounts.waitFor(() -> stored[0] != null);
        // The child is fresh, so the first record returned is the one just saved.
        GrowStatisticRecord record = (GrowStatisticRecord) stored[0].get(0);

        Application app = RuntimeEnvironment.getApplication();
        // Passing the stored record and its own typeCode makes openRecord start the screen for
        // that existing record.
        GrowRouter.openRecord(app, record.typeCode, 1214014L, record, UrlBuilder.createWithPath("test"), true);
        Activity edit = Robolectric.buildActivity(ExpenseActivity.class, Shadows.shadowOf(app).getNextStartedActivity()).setup().get();
        TestAccounts.waitFor(() -> edit.findViewById(R.id.oj) != null);

        assertEquals(time, ((TextView) edit.findViewById(R.id.oj)).getText().toString());
        assertEquals("35.5", ((EditText) edit.findViewById(R.id.ai1)).getText().toString());
    }

    private static Activity open(BackendServer backend, String phone, long childId) throws Exception {
        AppHost.registerRoutes();
        TestAccounts.signIn(backend, phone, childId);
        Application app = RuntimeEnvironment.getApplication();
        GrowRouter.openRecord(app, 4700, childId, null, UrlBuilder.createWithPath("test"), true);
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(ExpenseActivity.class, intent).setup().get();
        // Waiting for the amount field ensures the layout is inflated before callers touch it.
        TestAccounts.waitFor(() -> activity.findViewById(R.id.ai1) != null);
        return activity;
    }

    /** The screen's views laid out in a phone-sized window (the kinds grid binds its items in layout). */
    private static View laidOut(Activity activity) {
        View screen = activity.getWindow().getDecorView();
        // Measures with EXACTLY 1080 by 1920 so the grid has a fixed size to place items into;
        // each call measures and lays out again, which binds any items added since.
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        return screen;
    }

    private static List<String> since(BackendServer backend, int seen) {
        List<String> log = backend.store().log();
        return log.subList(seen, log.size());
    }
}
