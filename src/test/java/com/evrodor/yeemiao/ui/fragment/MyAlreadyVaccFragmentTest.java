package com.evrodor.yeemiao.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.evrodor.harness.AppHost;
import com.evrodor.harness.TestAccounts;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.db.DBVaccine;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.widget.list.VaccSlideExpandableListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

/** The older vaccination table's record tab, opened the way VaccTableActivity shows it (child_id argument). */
@RunWith(RobolectricTestRunner.class)
public class MyAlreadyVaccFragmentTest {

    @Test
    public void theChildsRecordsAreListedWithTheEarliestPendingDateAsPlan() throws Exception {
        TestAccounts.signIn(AppHost.backend(), "13711000291", 72901L);
        Child child = AccountManager.getInstance().getUser().getChild(72901L);
        child.updateAllVaccines(Arrays.asList(
                dose(729011L, "BCG", 1, "2026-01-01", 1),
                dose(729012L, "HepB", 2, "2026-02-01", 0),
                dose(729013L, "MMR", 1, "2030-06-01", 0)));

        Bundle args = new Bundle();
        args.putLong("child_id", 72901L);
        MyAlreadyVaccFragment fragment = new MyAlreadyVaccFragment();
        fragment.setArguments(args);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        View list = fragment.getView().findViewById(R.id.slideListView);
        long end = System.currentTimeMillis() + 15000;
        while (list.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(View.VISIBLE, list.getVisibility());
        VaccSlideExpandableListAdapter adapter = ReflectionHelpers.getField(fragment, "mSlideAdapter");
        assertTrue(adapter.getCount() > 0);
        List<DBVaccine> plan = ReflectionHelpers.getField(adapter, "mPlanArray");
        assertEquals(1, plan.size());
        assertEquals("HepB", plan.get(0).getVccId());
    }

    @Test
    public void anInoculationDaysStepsAreKeptPerDayAndClearedWhenTheDayMoves() throws Exception {
        TestAccounts.signIn(AppHost.backend(), "13711000292", 72902L);
        Child child = AccountManager.getInstance().getUser().getChild(72902L);
        assertEquals(0, child.getInoculateStep("2026-03-01"));
        child.setInoculateStep("2026-03-01", 1);
        assertEquals(1, child.getInoculateStep("2026-03-01"));
        child.setInoculateStep("2026-03-01", 2);
        assertEquals(2, child.getInoculateStep("2026-03-01"));
        assertEquals(0, child.getInoculateStep("2026-03-02"));
        child.setInoculateStep("2026-03-01", -1);
        assertEquals(0, child.getInoculateStep("2026-03-01"));
        assertTrue(!child.isPreChecked("2026-03-01"));
    }

    private static DBVaccine dose(long id, String vccId, int idx, String time, int complete) {
        DBVaccine vaccine = new DBVaccine();
        vaccine.setId(id);
        vaccine.setVccId(vccId);
        vaccine.setChildId(72901L);
        vaccine.setVccName(vccId);
        vaccine.setIdx(idx);
        vaccine.setIdxNum(2);
        vaccine.setInoculateTime(time);
        vaccine.setIsComplete(complete);
        return vaccine;
    }
}
