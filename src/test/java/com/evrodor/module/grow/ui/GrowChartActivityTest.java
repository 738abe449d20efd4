package com.evrodor.module.grow.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import com.evrodor.common.widget.list.LazyListView;
import com.evrodor.harness.AppHost;
import com.evrodor.harness.TestAccounts;
import com.evrodor.yeemiao.R;
import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.module.base.api.response.result.GraphContent;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.route.GrowRouter;
import com.evrodor.module.base.ui.BaseActivity;
import com.evrodor.module.grow.ui.chart.GrowthChartView;
import com.evrodor.module.grow.widget.FeedBackDialog;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.BackendServer;
import server.Store;

/**
 * The growth screens through GrowRouter: the record list shows the child's records and the chart
 * asks the stand-in for the child's weight line; opened from 成长统计, the chart assesses the
 * selected point and takes feedback on it.
 */
@RunWith(RobolectricTestRunner.class)
public class GrowChartActivityTest {

    private Application login(BackendServer backend, String mobile) throws Exception {
        Store.User user = backend.store().addUser(mobile, BackendServer.md5Hex("123456").toUpperCase(), 0);
        JsonObject child = new JsonObject();
        child.addProperty("id", 41);
        child.addProperty("name", "Bao");
        child.addProperty("gender", 1);
        child.addProperty("birthday", "2026-01-01 00:00:00");
        user.children.add(child);
        boolean[] signedIn = new boolean[1];
        AccountManager.getInstance().loginWithPhone(mobile, "123456", new ResultCallback<Void>() {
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
        return RuntimeEnvironment.getApplication();
    }

    /** The backend's log lines after the first {@code seen}. */
    private static List<String> since(BackendServer backend, int seen) {
        List<String> log = backend.store().log();
        return log.subList(seen, log.size());
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 600 && !condition.call(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void chartLoadsTheChildsWeightLine() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        Application app = login(backend, "13800000041");

        int seen = backend.store().log().size();
        // tab 2: the weight page
        GrowRouter.openChart(app, 41L, 2, UrlBuilder.createWithPath("test"), false);
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(GrowChartActivity.class, intent).setup().get();
        waitFor(() -> since(backend, seen).contains("/growup/childGrowthLog/daily/graph2 -> 00000"));

        assertTrue(AppHost.describe(activity), since(backend, seen).contains("/growup/childGrowthLog/daily/graph2 -> 00000"));
    }

    /** 成长统计's weight card opens the weight chart, which assesses the latest point: conclusion, description, the kept article. */
    @Test
    public void chartAssessesTheSelectedPoint() throws Exception {
        Activity chart = openWeightChart("13812141504", 1214154L);

        String shown = AppHost.describe(chart);
        assertTrue(shown, shown.contains("体重处于同龄男孩的偏低水平") && shown.contains("宝宝体重偏低怎么办") && shown.contains("宝宝为4.5kg"));
    }

    /** Feedback on the assessment is kept: the dialog closes and thanks the user. */
    @Test
    public void assessmentFeedbackIsThanked() throws Exception {
        Activity chart = openWeightChart("13812141505", 1214155L);
        AppHost.withText(chart.getWindow().getDecorView(), "有帮助").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS); // the dialog slides in
        dialog.findViewById(R.id.aeg).performClick();
        // the dialog slides out before it closes
        TestAccounts.waitFor(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return !dialog.isShowing();
        });

        assertFalse(ShadowToast.getTextOfLatestToast(), dialog.isShowing());
        assertEquals("感谢您的反馈，我们将持续优化", ShadowToast.getTextOfLatestToast());
    }

    /** Feedback given on the latest point, then 没帮助 on an earlier point: its own dialog opens, and the feedback is kept for that point. */
    @Test
    public void feedbackGoesToThePointShown() throws Exception {
        BackendServer backend = AppHost.backend();
        int seen = backend.store().log().size();
        Activity chart = openWeightChart("13812141506", 1214156L, "2026-03-01 10:00:00");
        Matcher saved = Pattern.compile("growth log (\\d+) type 5000 saved for child 1214156").matcher(String.join("\n", since(backend, seen)));
        assertTrue(saved.find());
        String earlier = saved.group(1);
        View screen = chart.getWindow().getDecorView();
        AppHost.withText(screen, "有帮助").performClick();
        Dialog first = ShadowDialog.getLatestDialog();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS); // the dialog slides in
        ((EditText) first.findViewById(R.id.mk)).setText("很准");
        first.findViewById(R.id.aeg).performClick();
        TestAccounts.waitFor(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return !first.isShowing();
        });
        assertFalse("the first feedback's dialog closes", first.isShowing());
        layOut(screen);

        // a short drag to the right moves the chart's selection to the earlier point
        View page = AppHost.withText(screen, "宝宝体重偏低怎么办");
        while (!(page instanceof LazyListView)) page = (View) page.getParent();
        View line = chartView(page);
        long at = SystemClock.uptimeMillis();
        line.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 5, 5, 0));
        line.dispatchTouchEvent(MotionEvent.obtain(at, at + 50, MotionEvent.ACTION_MOVE, 8, 5, 0));
        line.dispatchTouchEvent(MotionEvent.obtain(at, at + 100, MotionEvent.ACTION_UP, 8, 5, 0));
        TestAccounts.waitFor(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            layOut(screen);
            return AppHost.describe(chart).contains("宝宝为4.0kg");
        });
        AppHost.withText(screen, "没帮助").performClick();
        Dialog second = ShadowDialog.getLatestDialog();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS); // the dialog slides in

        // the earlier point's own dialog: no remark of the first, 没帮助's options
        assertEquals("", ((EditText) second.findViewById(R.id.mk)).getText().toString());
        assertTrue(AppHost.withText(second.getWindow().getDecorView(), "结论不准") != null);
        second.findViewById(R.id.aeg).performClick();
        String kept = "growth assessment " + earlier + " feedback 2";
        TestAccounts.waitFor(() -> since(backend, seen).contains(kept));
        assertTrue(String.join("\n", since(backend, seen)), since(backend, seen).contains(kept));
    }

    /** A dialog given only its second feedback: a tap on the missing first side, then on submit, is ignored. */
    @Test
    public void missingFeedbackSideIsIgnored() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        GraphContent.FeedBack second = new GraphContent.FeedBack();
        second.title = "没帮助";
        FeedBackDialog feedback = new FeedBackDialog(activity, null, second, 41, 1, 4500);
        feedback.show(FeedBackDialog.TYPE_SECOND, null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS); // the dialog slides in
        dialog.findViewById(R.id.a4t).performClick();
        dialog.findViewById(R.id.aeg).performClick();

        assertTrue(feedback.isShowing());
    }

    /** A feedback that offers no options: its text alone is submitted. */
    @Test
    public void feedbackWithoutOptionsIsSubmitted() throws Exception {
        BackendServer backend = AppHost.backend();
        TestAccounts.signIn(backend, "13812141507", 1214157L);
        int seen = backend.store().log().size();
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        GraphContent.FeedBack second = new GraphContent.FeedBack();
        second.id = 2;
        second.title = "没帮助";
        FeedBackDialog feedback = new FeedBackDialog(activity, null, second, 1214157L, 7, 4500);
        feedback.show(FeedBackDialog.TYPE_SECOND, null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS); // the dialog slides in
        ((EditText) dialog.findViewById(R.id.mk)).setText("不准");
        dialog.findViewById(R.id.aeg).performClick();
        TestAccounts.waitFor(() -> "感谢您的反馈，我们将持续优化".equals(ShadowToast.getTextOfLatestToast()));

        assertTrue(String.join("\n", since(backend, seen)), since(backend, seen).contains("growth assessment 7 feedback 2"));
    }

    /** The growth chart under view (the chart of one page), the view that takes the drags. */
    private static View chartView(View view) {
        if (view instanceof GrowthChartView) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = chartView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Signs in with a child whose weight at 3 months was 4.5 kg (and 4 kg at each earlier time
     * given), opens the growth home and taps 成长统计's weight card.
     */
    private static Activity openWeightChart(String phone, long childId, String... earlier) throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        backend.grow.addGraphArticle(4500, "宝宝体重偏低怎么办", null, "https://example.com/article");
        TestAccounts.signIn(backend, phone, childId);
        for (String time : earlier) {
            GrowStatisticChartTest.save(childId, time, 4000);
        }
        GrowStatisticChartTest.save(childId, "2026-04-01 10:00:00", 4500);
        Activity home = GrowStatisticChartTest.openHome(childId);
        Application app = RuntimeEnvironment.getApplication();
        TestAccounts.waitFor(() -> AppHost.describe(home).contains("体重处于同龄男孩的偏低水平"));
        home.findViewById(R.id.ald).performClick();
        Activity chart = Robolectric.buildActivity(GrowChartActivity.class, Shadows.shadowOf(app).getNextStartedActivity()).setup().get();
        // the chart scrolls to the latest point (a delayed, animated move) and selects it; the cards under it are laid out on a tall screen
        View screen = chart.getWindow().getDecorView();
        TestAccounts.waitFor(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            layOut(screen);
            return AppHost.describe(chart).contains("宝宝体重偏低怎么办");
        });
        return chart;
    }

    /** Lays the screen out on a tall screen, so the cards under the chart are laid out too. */
    private static void layOut(View screen) {
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 6000);
    }

    @Test
    public void recordListAsksForTheChildsRecords() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        Application app = login(backend, "13800000042");

        int seen = backend.store().log().size();
        GrowRouter.openRecordList(app, 41L, 4100, false);
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(RecordListActivity.class, intent).setup().get();
        waitFor(() -> since(backend, seen).contains("/growup/childGrowthLog/daily/list -> 00000"));

        assertTrue(AppHost.describe(activity), since(backend, seen).contains("/growup/childGrowthLog/daily/list -> 00000"));
    }
}
