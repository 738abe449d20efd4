/*
 * Checks the inoculation-examine screen for a child with no recorded doses. A 19-month-old child
 * account is created, and the screen is opened through ARouter with that childId. Once the
 * server's check has arrived, the missed-doses section must be visible with its title, and the
 * list must hold one tip row plus 17 due doses.
 */
package com.evrodor.module.vaccine.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.evrodor.module.child.ChildAccount;
import com.evrodor.yeemiao.R;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The child's inoculation check (route /vaccine/activity/vaccine_inoculation_examine) against its records. */
@RunWith(RobolectricTestRunner.class)
public class ChildInoculationExamineActivityTest {

    @Test
    public void childWithoutRecordsIsShownItsMissedDoses() throws Exception {
        Calendar birth = Calendar.getInstance();
        // Subtracting 19 months from today makes the child exactly 19 months old, the age on which
        // the expected count of 17 due doses rests.
        birth.add(Calendar.MONTH, -19);
        ChildAccount account = new ChildAccount("小雨", new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(birth.getTime()));
        ARouter.getInstance().build("/vaccine/activity/vaccine_inoculation_examine")
                .withLong("childId", account.childId).navigation(RuntimeEnvironment.getApplication());
        // The ARouter navigation above carries the childId that this activity instance is started
        // with.
        ChildInoculationExamineActivity activity = ChildAccount.started(ChildInoculationExamineActivity.class);
        // the missed doses' title is set once the server's check has come
        ChildAccount.waitFor(() -> ((TextView) activity.findViewById(R.id.title)).length() > 0);
        // Visibility is read only after the title wait, so the check's result has already been
        // applied to the layout.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.misses_layout).getVisibility());

        assertEquals("当前月龄接种未完成", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        // The expected count adds the single tip row to the due doses, so 17 doses give 18 items.
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // the tip row, then the 17 doses of the schedule due by 19 months (none of them recorded)
        assertEquals(17 + 1, list.getAdapter().getItemCount());
    }
}
