/*
 * The test fills DoctorAdapter with three doctors and renders each row through getView, using the
 * list view as parent. It then reads the section label by id and compares its visibility, text and
 * colour with the app's colour resources.
 */
package com.evrodor.yeemiao.ui.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.evrodor.module.base.model.db.DBDoctor;
import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.widget.list.PtrLazyListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The older doctor list's rows: the section label, green for vaccination advice, blue for others, hidden without one. */
@RunWith(RobolectricTestRunner.class)
public class DoctorAdapterTest {

    @Test
    public void theSectionLabelShowsByItsSection() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The adapter is built on this list, and the same list serves as the parent for every
        // getView call.
        PtrLazyListView list = new PtrLazyListView(activity);
        DoctorAdapter adapter = new DoctorAdapter(activity, list);
        adapter.fillPullData(Arrays.asList(doctor("张医生", "接种咨询"), doctor("李医生", "儿科"), doctor("王医生", null)));

        TextView vaccination = keshi(adapter.getView(0, null, list));
        assertEquals(View.VISIBLE, vaccination.getVisibility());
        assertEquals("接种咨询", vaccination.getText().toString());
        assertEquals(activity.getResources().getColor(R.color.green_7ed321), vaccination.getCurrentTextColor());

        TextView other = keshi(adapter.getView(1, null, list));
        assertEquals("儿科", other.getText().toString());
        assertEquals(activity.getResources().getColor(R.color.blue_theme), other.getCurrentTextColor());

        // A doctor with a null section gets the label hidden, not shown empty.
        assertEquals(View.GONE, keshi(adapter.getView(2, null, list)).getVisibility());
    }

    private static DBDoctor doctor(String name, String section) {
        DBDoctor doctor = new DBDoctor();
        doctor.setName(name);
        doctor.setSectionName(section);
        return doctor;
    }

    private static TextView keshi(View row) {
        return (TextView) row.findViewById(R.id.tv_ask_doctor_keshi);
    }
}
