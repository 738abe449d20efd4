/*
 * Drives the medicine record screen through its drug picker. MedicineActivity is opened for type
 * 4800, and a save with no drug chosen is refused. The drug list is then opened for a result, a
 * drug is added in EditMedicineDetailActivity and checked in the list. The test hands the list's
 * result to the record screen itself through receiveResult, and the dose is saved. The second test
 * stores a medicine note, reads it back through loadStatistics and reopens it for editing. click()
 * finds a view by its text and clicks the nearest ancestor that has a listener.
 */
package com.evrodor.module.grow.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.BackendServer;

/**
 * Medicine (GrowRouter.openRecord 4800): a drug added on the drug list is chosen there, and the
 * dose given is saved; saving before a drug is chosen is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class MedicineActivityTest {

    @Test
    public void chosenDrugsDoseIsSaved() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        TestAccounts.signIn(backend, "13812140071", 1214071L);
        Application app = RuntimeEnvironment.getApplication();
        GrowRouter.openRecord(app, 4800, 1214071L, null, UrlBuilder.createWithPath("test"), true);
        MedicineActivity record = Robolectric.buildActivity(MedicineActivity.class, Shadows.shadowOf(app).getNextStartedActivity()).setup().get();
        // Waits until the layout holding the drug row exists before anything is clicked.
        TestAccounts.waitFor(() -> record.findViewById(R.id.zc) != null);
        // Saving first, with no drug chosen, must toast 请选择药品.
        record.findViewById(R.id.aaf).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("请选择药品", ShadowToast.getTextOfLatestToast());

        // the drug list, opened for a result; a drug is added there
        record.findViewById(R.id.zc).performClick();
        // The drug row starts the list for a result; the recorded intent is used to build the list
        // and later to route its result back.
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(record).getNextStartedActivityForResult();
        ActivityController<MedicineListActivity> listController = Robolectric.buildActivity(MedicineListActivity.class, pick.intent).setup();
        MedicineListActivity list = listController.get();
        click(list.getWindow().getDecorView(), "添加");
        Activity edit = Robolectric.buildActivity(EditMedicineDetailActivity.class, Shadows.shadowOf(list).getNextStartedActivity()).setup().get();
        ((EditText) edit.findViewById(R.id.a0s)).setText("布洛芬");
        ((EditText) edit.findViewById(R.id.anf)).setText("退烧");
        ((EditText) edit.findViewById(R.id.lz)).setText("5ml");
        edit.findViewById(R.id.aaf).performClick();
        // The editor finishes once its save has completed, so finishing marks the drug as stored.
        TestAccounts.waitFor(edit::isFinishing);
        // The list is paused and resumed, as when the editor returns to it, so it runs its resume
        // work again after the new drug exists.
        listController.pause().resume();
        View listView = list.findViewById(R.id.a5g);
        TestAccounts.waitFor(() -> {
            // The list view is measured and laid out at 1080×1920 on each poll because no window
            // layout pass runs here to create its rows; the check box id appears once a row is
            // bound.
            listView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            listView.layout(0, 0, 1080, 1920);
            return list.findViewById(R.id.hk) != null;
        });
        ((CompoundButton) list.findViewById(R.id.hk)).setChecked(true);
        assertTrue(list.isFinishing());
        // The list's result code and intent are delivered to the record screen for the original
        // request.
        Shadows.shadowOf(record).receiveResult(pick.intent, Shadows.shadowOf(list).getResultCode(), Shadows.shadowOf(list).getResultIntent());

        ((EditText) record.findViewById(R.id.ai1)).setText("5ml");
        // Log entries before this index come from the earlier steps; only later lines are searched
        // for the save.
        int seen = backend.store().log().size();
        record.findViewById(R.id.aaf).performClick();
        TestAccounts.waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        List<String> log = backend.store().log();
        assertTrue(log.subList(seen, log.size()).toString(), log.subList(seen, log.size()).contains("/growup/childGrowthLog/daily/medicine/addOrEdit -> 00000"));
    }

    /** A saved medicine record opens again for editing, showing its time. */
    @Test
    public void savedMedicineOpensForEditing() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        TestAccounts.signIn(backend, "13812140072", 1214072L);
        final Object[] stored = new Object[1];
        // The list is loaded only after the note is stored; either failure message goes into
        // stored so the wait ends and the cast below fails with it.
        GrowService.getInstance().updateGrowNote(1214072L, "2025-03-08 09:30", "布洛芬", "5ml", "", null, new ResultCallback<Void>() {
            @Override
            public void onSuccess(int code, Void data, boolean fromCache) {
                // Loads page 1, 20 records of type 4800, and takes the first record.
                GrowService.getInstance().loadStatistics(4800, 1214072L, null, null, 1, 20, new ResultCallback<List<GrowStatisticRecord>>() {
                    @Override
                    public void onSuccess(int page, List<GrowStatisticRecord> data, boolean isNeedCache) {
                        stored[0] = data.get(0);
                    }

                    @Override
                    public void onFail(int resultCode, String message) {
                        stored[0] = message;
                    }
                });
            }

            @Override
            public void onFail(int code, String message) {
                stored[0] = message;
            }
        });
        TestAccounts.waitFor(() -> stored[0] != null);
        GrowStatisticRecord saved = (GrowStatisticRecord) stored[0];

        Application app = RuntimeEnvironment.getApplication();
        // Passing the stored record opens the screen for editing it, with its type code choosing
        // the screen.
        GrowRouter.openRecord(app, saved.typeCode, 1214072L, saved, UrlBuilder.createWithPath("test"), true);
        Activity edit = Robolectric.buildActivity(MedicineActivity.class, Shadows.shadowOf(app).getNextStartedActivity()).setup().get();
        TestAccounts.waitFor(() -> edit.findViewById(R.id.ady) != null);

        // The time field must show the stored time as it was saved, to the minute.
        assertEquals("2025-03-08 09:30", ((TextView) edit.findViewById(R.id.ady)).getText().toString());
    }

    /**
     * Depth-first search from view; it clicks the first TextView whose text equals text, climbing
     * to the nearest ancestor with a click listener, or to the topmost view if none has one, and
     * returns that click's result.
     */
    private static boolean click(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            View target = view;
            while (!target.hasOnClickListeners() && target.getParent() instanceof View) {
                target = (View) target.getParent();
            }
            return target.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
