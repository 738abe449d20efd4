/*
 * Opens the older appointment fragments with "childId" and "hospitalName" arguments, with no
 * backend or sign-in. It checks that the name reaches the hospital_name view. It also checks that
 * AppointmentOtherPovFragment shows a dialog when the service number is tapped, rather than acting
 * at once.
 */
package com.evrodor.yeemiao.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.evrodor.yeemiao.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The older appointment screens' fragments, opened the way MakeAppointmentActivity shows them. */
@RunWith(RobolectricTestRunner.class)
public class OldAppointmentFragmentsTest {

    /**
     * The arguments are set before the fragment is added, because it reads them while its view is
     * created; the child id is fixed at 7 for both tests.
     */
    private static <T extends Fragment> T open(T fragment, String hospitalName) {
        Bundle args = new Bundle();
        args.putLong("childId", 7L);
        args.putString("hospitalName", hospitalName);
        fragment.setArguments(args);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    @Test
    public void notOpenFragmentNamesTheHospital() {
        AppointmentNotOpenFragment fragment = open(new AppointmentNotOpenFragment(), "North Clinic");
        TextView name = fragment.getView().findViewById(R.id.hospital_name);
        assertEquals("North Clinic", name.getText().toString());
    }

    @Test
    public void otherPovFragmentAsksBeforeCallingTheServiceLine() {
        AppointmentOtherPovFragment fragment = open(new AppointmentOtherPovFragment(), "South Clinic");
        assertEquals("South Clinic",
                ((TextView) fragment.getView().findViewById(R.id.hospital_name)).getText().toString());
        fragment.getView().findViewById(R.id.service_phone_num).performClick();
        // The tap must leave a showing dialog; ShadowDialog returns the most recently created
        // dialog, so an earlier one would not count.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
