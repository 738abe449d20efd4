package com.evrodor.module.care.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.evrodor.harness.AppHost;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.grow.record.RecordManager;
import com.evrodor.module.base.route.CareRouter;
import com.evrodor.module.child.ChildAccount;
import com.evrodor.module.child.widget.KeyTextView;
import com.evrodor.yeemiao.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ics.datepicker.SimplePickerDialog;

/** A child health-care check-up filled in (CareRouter.openAddHealthCareRecord) and kept by the server. */
@RunWith(RobolectricTestRunner.class)
public class AddChildHealthCareActivityTest {

    @Test
    public void filledCheckUpIsStored() throws Exception {
        ChildAccount account = new ChildAccount("小安", "2025-03-08");
        AddChildHealthCareActivity activity = fill(account, "40");
        // Finishing marks the end of the submit round trip, so the store's log is read only after
        // it.
        ChildAccount.waitFor(activity::isFinishing);

        assertTrue(AppHost.backend().store().log().contains("child " + account.childId + " care check 满月 filled"));
    }

    @Test
    public void headCircumferenceAboveSixtyIsRefused() throws Exception {
        ChildAccount account = new ChildAccount("小安", "2025-03-08");
        AddChildHealthCareActivity activity = fill(account, "61");

        // This is checked right after fill's submit click, with no wait.
        assertFalse(activity.isFinishing());
        assertFalse(AppHost.backend().store().log().contains("child " + account.childId + " care check 满月 filled"));
    }

    @Test
    public void allCheckUpsFilledLeavesNothingToPick() throws Exception {
        ChildAccount account = new ChildAccount("小安", "2025-03-08");
        // Schedules 1 to 9 are filled straight through RecordManager, one at a time, and each is
        // waited for before the next. That way every check-up is taken before the screen opens.
        for (long scheduleId = 1; scheduleId <= 9; scheduleId++) {
            boolean[] done = new boolean[1];
            RecordManager.getInstance().fillChildCare(account.childId, scheduleId, "2025-04-08", 4500, 550, 400, new ResultCallback<Void>() {
                @Override
                public void onSuccess(int code, Void v, boolean fromCache) {
                    done[0] = true;
                }

                @Override
                public void onFail(int code, String msg) {
                    // A failed fill fails the test here instead of leaving the loop to time out.
                    throw new AssertionError(msg);
                }
            });
            ChildAccount.waitFor(() -> done[0]);
        }
        CareRouter.openAddHealthCareRecord(RuntimeEnvironment.getApplication(), account.childId, 1L);
        AddChildHealthCareActivity activity = ChildAccount.started(AddChildHealthCareActivity.class);
        // a49 opens the check-up picker. Confirming it with nothing left to pick must close it
        // without choosing anything.
        activity.findViewById(R.id.a49).performClick();
        ChildAccount.waitFor(() -> ShadowDialog.getLatestDialog() instanceof SimplePickerDialog);
        SimplePickerDialog picker = (SimplePickerDialog) ShadowDialog.getLatestDialog();
        picker.findViewById(R.id.confirm_btn).performClick();

        assertFalse(picker.isShowing());
        assertFalse(activity.isFinishing());
        // The check-up field stays empty and the screen stays open, so nothing can be submitted.
        assertEquals("", ((KeyTextView) activity.findViewById(R.id.a49)).getText());
    }

    /** Opens the check-up 满月 (schedule 1), fills 55 cm, 4.5 kg, the head circumference and 2025-04-08, and submits. */
    private static AddChildHealthCareActivity fill(ChildAccount account, String head) throws Exception {
        // Schedule 1 is the 满月 check-up that the wait below looks for on screen.
        CareRouter.openAddHealthCareRecord(RuntimeEnvironment.getApplication(), account.childId, 1L);
        AddChildHealthCareActivity activity = ChildAccount.started(AddChildHealthCareActivity.class);
        // The fields are typed only after the check-up name shows, so the form has loaded first.
        ChildAccount.waitFor(() -> AppHost.describe(activity).contains("满月"));
        ((EditText) activity.findViewById(R.id.mg)).setText("55");
        ((EditText) activity.findViewById(R.id.ml)).setText("4.5");
        ((EditText) activity.findViewById(R.id.mf)).setText(head);
        activity.findViewById(R.id.time).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month 3 is April. The wait below confirms the form
        // shows 2025-04-08.
        picker.updateDate(2025, 3, 8);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ChildAccount.waitFor(() -> AppHost.describe(activity).contains("2025-04-08"));
        // aaf submits. fill returns without waiting, so each caller chooses what to wait for.
        activity.findViewById(R.id.aaf).performClick();
        return activity;
    }
}
