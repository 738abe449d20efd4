/*
 * Exercises two vaccination-record flows for a harness ChildAccount. The first test saves one
 * self-entered record through VaccineRepository and opens the record-modify route by link. It then
 * passes the tip page on to VaccTableActivity, changes the record's date in a DatePickerDialog and
 * deletes the record, waiting each time on the page's described text. The second test runs
 * UnvaccinatedAction directly on a stored vaccine and checks where its date picker opens and that
 * its range is not empty.
 */
package com.evrodor.module.vaccine.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;

import com.evrodor.harness.AppHost;
import com.evrodor.module.base.api.request.RequestInoculateLog;
import com.evrodor.module.base.api.response.result.ResultEmpty;
import com.evrodor.module.base.camera.WebNavigator;
import com.evrodor.module.base.model.db.DBVaccine;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.inoculate.VaccineRepository;
import com.evrodor.module.base.ui.BaseActivity;
import com.evrodor.module.child.ChildAccount;
import com.evrodor.module.vaccine.view.UnvaccinatedAction;
import com.evrodor.yeemiao.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Collections;

/**
 * Modifying the vaccination records (the app route /vaccine/activity/vaccine_record_modify, opened
 * by a link as WebNavigator opens it): for a synchronized child (srcType 4) the route leads to
 * the vaccination book's record tab, where a record's date is changed, then the record deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class ModifyVaccineRecordActivityTest {

    @Test
    public void recordDateIsChangedThenTheRecordDeleted() throws Exception {
        ChildAccount account = new ChildAccount("小雨", "2025-03-08", 4);
        boolean[] saved = new boolean[1];
        // One record for vaccine 0101 dated 2025-05-20. It appears later on the record tab as the
        // self-entered date 2025-05-20.
        VaccineRepository.getInstance().submitInoculateLogs(account.childId,
                Collections.singletonList(new RequestInoculateLog("0101", 1, "2025-05-20 00:00:00", 1, 10, null)),
                new ResultCallback<ResultEmpty>() {
                    @Override
                    public void onSuccess(int code, ResultEmpty data, boolean fromCache) {
                        saved[0] = true;
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        throw new AssertionError(msg);
                    }
                });
        // The link is only opened after the backend has confirmed the save.
        ChildAccount.waitFor(() -> saved[0]);

        WebNavigator.open(RuntimeEnvironment.getApplication(), "yeemiao://app/vaccine/activity/vaccine_record_modify", (com.evrodor.module.base.analytics.UrlBuilder) null, false);
        ModifyVaccineRecordActivity tip = ChildAccount.started(ModifyVaccineRecordActivity.class);
        // For this child the route shows a tip that records cannot be added. Its button leads on
        // to the vaccination book.
        ChildAccount.waitFor(() -> AppHost.describe(tip).contains("对接宝宝，无法添加接种记录"));
        AppHost.withText(tip.getWindow().getDecorView(), "查看接种本").performClick();
        // The tip page closes itself as it hands over.
        assertTrue(tip.isFinishing());
        VaccTableActivity activity = ChildAccount.started(VaccTableActivity.class);
        ChildAccount.waitFor(() -> AppHost.describe(activity).contains("自行录入：2025-05-20"));

        activity.findViewById(R.id.gj).performClick();
        // The click opens a date picker, taken as the latest dialog.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month 5 is June and the new date is 2025-06-10.
        picker.updateDate(2025, 5, 10);
        // The positive button saves the picked date.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ChildAccount.waitFor(() -> AppHost.describe(activity).contains("自行录入：2025-06-10"));
        // The old date is gone, so the record was changed rather than a second one added.
        assertFalse(AppHost.describe(activity).contains("自行录入：2025-05-20"));

        // The next click deletes the record, confirmed when the new date vanishes from the page.
        activity.findViewById(R.id.l7).performClick();
        ChildAccount.waitFor(() -> !AppHost.describe(activity).contains("自行录入：2025-06-10"));
    }

    /** A dose given on 2025-05-20 marked as not yet given: the picker opens at tomorrow, and its range runs on from there. */
    @Test
    public void doseNotYetGivenIsPlannedFromTomorrow() throws Exception {
        ChildAccount account = new ChildAccount("小雨", "2025-03-08");
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        DBVaccine vaccine = new DBVaccine();
        vaccine.setChildId(account.childId);
        vaccine.setInoculateTime("2025-05-20");
        // A no-op callback. onClick with a null view runs the action as a tap would.
        new UnvaccinatedAction(activity, vaccine, () -> {
        }).onClick(null);
        DatePicker picker = ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker();
        // Tomorrow by the device clock. Calendar months also count from 0, so the raw fields
        // compare directly with the picker's.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);

        assertEquals(tomorrow.get(Calendar.YEAR) + "-" + tomorrow.get(Calendar.MONTH) + "-" + tomorrow.get(Calendar.DAY_OF_MONTH),
                picker.getYear() + "-" + picker.getMonth() + "-" + picker.getDayOfMonth());
        // The message shows both bounds if the range is empty or reversed.
        assertTrue(picker.getMinDate() + " to " + picker.getMaxDate(), picker.getMinDate() < picker.getMaxDate());
    }
}
