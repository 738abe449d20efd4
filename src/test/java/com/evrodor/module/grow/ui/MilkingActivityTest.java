/*
 * Records a mother's milking through MilkingActivity opened for type 4400, once with the timer and
 * once entered by hand. Both tests wait until the mode button has a listener, fill the remaining
 * fields, note the backend log size and click save. They then expect the 保存成功 toast and a new log
 * line ending with " type 4400 saved for child" and the child id. The timer test advances looper
 * time by 90 seconds between start and stop instead of sleeping.
 */
package com.evrodor.module.grow.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

import server.BackendServer;

/**
 * Mother's milking (GrowRouter.openRecord 4400): the left side is timed with the milking timer,
 * the amount and stock are filled in and the record is saved with the minutes counted.
 */
@RunWith(RobolectricTestRunner.class)
public class MilkingActivityTest {

    @Test
    public void timedMilkingIsSaved() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        TestAccounts.signIn(backend, "13812141601", 1214161L);
        Application app = RuntimeEnvironment.getApplication();
        GrowRouter.openRecord(app, 4400, 1214161L, null, UrlBuilder.createWithPath("test"), true);
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        MilkingActivity activity = Robolectric.buildActivity(MilkingActivity.class, intent).setup().get();
        // The button gets its listener only after setup work, so the wait checks both that it
        // exists and that it is clickable.
        TestAccounts.waitFor(() -> activity.findViewById(R.id.wn) != null && activity.findViewById(R.id.wn).hasOnClickListeners());

        activity.findViewById(R.id.wn).performClick();
        // Runs the main looper with its clock moved 90 s ahead, so the timer's posted work runs
        // and a minute and a half is counted without real waiting.
        ShadowLooper.idleMainLooper(90, TimeUnit.SECONDS);
        activity.findViewById(R.id.ae8).performClick();
        // Stopping the timer fills field ae7, which the test then overwrites below.
        TestAccounts.waitFor(() -> ((EditText) activity.findViewById(R.id.ae7)).getText().length() > 0);
        ((EditText) activity.findViewById(R.id.wh)).setText("60");
        ((EditText) activity.findViewById(R.id.ae7)).setText("200");
        int seen = backend.store().log().size();
        activity.findViewById(R.id.a10).performClick();
        TestAccounts.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        List<String> log = backend.store().log().subList(seen, backend.store().log().size());
        // Matched by suffix because the log line begins with other text.
        assertTrue(log.toString(), log.stream().anyMatch(line -> line.endsWith(" type 4400 saved for child 1214161")));
    }

    /**
     * Manual mode (the tabs name the timer and manual modes): the new record's durations show
     * empty until picked, the duration is picked in the duration dialog and the record is saved.
     */
    @Test
    public void manualMilkingIsSaved() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        TestAccounts.signIn(backend, "13812141602", 1214162L);
        Application app = RuntimeEnvironment.getApplication();
        GrowRouter.openRecord(app, 4400, 1214162L, null, UrlBuilder.createWithPath("test"), true);
        MilkingActivity activity = Robolectric.buildActivity(MilkingActivity.class, Shadows.shadowOf(app).getNextStartedActivity()).setup().get();
        TestAccounts.waitFor(() -> activity.findViewById(R.id.a_2) != null && activity.findViewById(R.id.a_2).hasOnClickListeners());

        activity.findViewById(R.id.a_2).performClick();
        // Choosing the manual tab also fills ae7 before any field is checked.
        TestAccounts.waitFor(() -> ((EditText) activity.findViewById(R.id.ae7)).getText().length() > 0);
        View tabs = activity.findViewById(R.id.agf);
        assertEquals("自动计时", ((TextView) tabs.findViewById(R.id.we)).getText().toString());
        assertEquals("手动计时", ((TextView) tabs.findViewById(R.id.a_2)).getText().toString());
        // In manual mode a new record's three duration fields start empty.
        for (int id : new int[]{R.id.tu, R.id.tx, R.id.u0}) {
            assertEquals("", ((TextView) activity.findViewById(id)).getText().toString());
        }
        activity.findViewById(R.id.u0).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ((NumberPicker) ((ViewGroup) Shadows.shadowOf(picker).getView()).getChildAt(0)).setValue(15);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles the looper so the dialog's click handling is done before the other field is filled
        // and save is clicked.
        ShadowLooper.idleMainLooper();
        ((EditText) activity.findViewById(R.id.wh)).setText("80");
        int seen = backend.store().log().size();
        activity.findViewById(R.id.a10).performClick();
        TestAccounts.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        List<String> log = backend.store().log().subList(seen, backend.store().log().size());
        assertTrue(log.toString(), log.stream().anyMatch(line -> line.endsWith(" type 4400 saved for child 1214162")));
    }
}
