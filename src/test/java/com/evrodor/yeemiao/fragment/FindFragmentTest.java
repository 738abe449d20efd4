/*
 * Attaches FindFragment to a bare FragmentActivity and clicks its three entries in turn. After
 * each click it checks that the intent the activity recorded names the expected screen. Each click
 * is checked before the next one because getNextStartedActivity consumes the oldest recorded
 * intent.
 */
package com.evrodor.yeemiao.fragment;

import static org.junit.Assert.assertEquals;

import androidx.fragment.app.FragmentActivity;

import com.evrodor.module.circle.ui.JLQListActivity;
import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.ui.activity.DoctorListActivity;
import com.evrodor.yeemiao.ui.activity.GrowthChartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

/** The older main screen's find tab: each entry opens its own screen. */
@RunWith(RobolectricTestRunner.class)
public class FindFragmentTest {

    @Test
    public void eachEntryOpensItsScreen() {
        FindFragment fragment = new FindFragment();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so getView is non-null on the very next
        // line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ShadowActivity shadow = Shadows.shadowOf(activity);

        // The clicks run on the fragment's own inflated view; the intents they start are recorded
        // on the host activity's shadow.
        fragment.getView().findViewById(R.id.ask_doc).performClick();
        assertEquals(DoctorListActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        fragment.getView().findViewById(R.id.jlq).performClick();
        assertEquals(JLQListActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        fragment.getView().findViewById(R.id.grow_record).performClick();
        assertEquals(GrowthChartActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }
}
