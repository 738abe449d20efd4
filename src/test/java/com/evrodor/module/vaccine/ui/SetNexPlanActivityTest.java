/*
 * Drives the next-plan screen end to end. A child with a vaccination unit is reloaded into the
 * local account, and SetNexPlanActivity is opened through VaccineRouter. A date three days ahead
 * is picked, the 乙脑减毒活疫苗 row is chosen from the optional-vaccine list, and the plan is submitted.
 * Success is judged from AccountManager's cached child, whose next plan must carry that date and
 * that vaccine once the server's answer has been applied.
 */
package com.evrodor.module.vaccine.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.db.DBNextVaccine;
import com.evrodor.module.base.model.service.DataCallback;
import com.evrodor.module.base.model.service.UserService;
import com.evrodor.module.base.model.vo.AppointmentOptionalVaccine;
import com.evrodor.module.base.route.VaccineRouter;
import com.evrodor.module.child.ChildAccount;
import com.evrodor.yeemiao.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Setting the next plan (VaccineRouter.openNextPlanSet) of a child with its vaccination unit: the
 * plan's date and vaccine are picked and kept by the server.
 */
@RunWith(RobolectricTestRunner.class)
public class SetNexPlanActivityTest {

    @Test
    public void planWithDateAndVaccineIsSaved() throws Exception {
        ChildAccount account = new ChildAccount("小雨", "2025-03-08");
        // the child's vaccination unit, as the server holds it once chosen
        account.child.addProperty("hospitalId", 7);
        boolean[] loaded = new boolean[1];
        // The child is reloaded after hospitalId is set, so the app's copy of the child carries
        // the unit when the plan screen opens.
        UserService.getInstance().loadChild(account.childId, new DataCallback<Void>() {
            @Override
            public void onSuccess(int code, Void data, boolean fromCache) {
                loaded[0] = true;
            }

            @Override
            public void onFail(int code, String message) {
                throw new AssertionError(message);
            }
        });
        // The screen is opened only after loadChild has reported success; a failure throws an
        // AssertionError from the callback.
        ChildAccount.waitFor(() -> loaded[0]);
        VaccineRouter.openNextPlanSet(RuntimeEnvironment.getApplication(), account.childId, false);
        SetNexPlanActivity activity = ChildAccount.started(SetNexPlanActivity.class);

        Calendar day = Calendar.getInstance();
        // Three days ahead keeps the picked date in the future whatever day the test runs.
        day.add(Calendar.DAY_OF_MONTH, 3);
        activity.findViewById(R.id.xo).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH is zero-based like the picker's month argument, so the values pass
        // straight through.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the picker's date callback run before the list is read.
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = activity.findViewById(R.id.a8r);
        OptionalVaccineAdapter adapter = (OptionalVaccineAdapter) list.getAdapter();
        // The adapter is empty until the optional vaccines have loaded, so the search below waits
        // for at least one item.
        ChildAccount.waitFor(() -> adapter.getItemCount() > 0);
        // Scrolling to the matching position makes the RecyclerView bind a view for that row,
        // since only attached children can be clicked. If the name occurs more than once, the last
        // match is the one scrolled to.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if ("乙脑减毒活疫苗".equals(((AppointmentOptionalVaccine) adapter.getItem(i)).getVccName())) {
                list.scrollToPosition(i);
            }
        }
        View[] row = new View[1];
        // The row is found through its tag, the AppointmentOptionalVaccine on the bound view, and
        // the wait repeats until layout has attached it.
        ChildAccount.waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                Object tag = list.getChildAt(i).getTag();
                if (tag instanceof AppointmentOptionalVaccine && "乙脑减毒活疫苗".equals(((AppointmentOptionalVaccine) tag).getVccName())) {
                    row[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        row[0].performClick();
        // gd is clicked only after the row, so the submitted plan includes the chosen vaccine.
        activity.findViewById(R.id.gd).performClick();
        // The expected date uses the same yyyy-MM-dd pattern as the plan's inoculate time; a
        // picked day of 2025-03-11 must read back as exactly "2025-03-11".
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(day.getTime());
        ChildAccount.waitFor(() -> date.equals(AccountManager.getInstance().getUser().getChild(account.childId).getNextPlan().getInoculateTime()));

        boolean planned = false;
        // Any plan entry with the name passes; the OR-assignment keeps planned true once it has
        // been set.
        for (DBNextVaccine v : AccountManager.getInstance().getUser().getChild(account.childId).getNextPlan().getPlanVaccineList()) {
            planned |= "乙脑减毒活疫苗".equals(v.getVccName());
        }
        assertTrue(planned);
    }
}
