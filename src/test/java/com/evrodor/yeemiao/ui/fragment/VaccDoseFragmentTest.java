/*
 * Checks that VaccDoseFragment lists one row per dose of a single vaccine and re-reads a dose
 * after it changes. The test first seeds the child's doses locally (two of HepB and one of BCG)
 * after the sign-in's sync. It then opens the fragment for HepB and checks that only that
 * vaccine's two doses are listed. Finally it changes the second dose's time through
 * Child.updateVaccine; the list must show the new time once the main looper has run the posted
 * update, without adding a row.
 */
package com.evrodor.yeemiao.ui.fragment;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.widget.ListView;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.evrodor.harness.AppHost;
import com.evrodor.harness.TestAccounts;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.db.DBVaccine;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.yeemiao.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** The older vaccine screen's dose list: one row per dose of the vaccine, read again when a dose changes. */
@RunWith(RobolectricTestRunner.class)
public class VaccDoseFragmentTest {

    @Test
    public void theVaccinesDosesAreListedAndAChangedDoseIsShownAgain() throws Exception {
        TestAccounts.signIn(AppHost.backend(), "13711000191", 71901L);
        Child child = AccountManager.getInstance().getUser().getChild(71901L);
        // the child's vaccination sync (the sign-in's, joined) brings its records from the server first; these replace them after
        boolean[] synced = new boolean[1];
        child.syncVaccinationInfo(result -> synced[0] = true, false);
        TestAccounts.waitFor(() -> synced[0]);
        // Two of the three doses are HepB; the BCG dose shares the child and must be left out of
        // the list.
        child.updateAllVaccines(Arrays.asList(
                dose(719011L, "HepB", 1, "2026-01-01", 1),
                dose(719012L, "HepB", 2, "2026-02-01", 0),
                dose(719013L, "BCG", 1, "2026-01-01", 1)));

        Bundle args = new Bundle();
        args.putString("yeemiaoId", "HepB");
        args.putLong("child_id", 71901L);
        VaccDoseFragment fragment = new VaccDoseFragment();
        fragment.setArguments(args);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        ListView list = fragment.getView().findViewById(R.id.list);
        // Worked count: three seeded doses minus the one BCG dose leaves 2 rows.
        assertEquals(2, list.getAdapter().getCount());
        View firstNum = list.getAdapter().getView(0, null, list).findViewById(R.id.tv_num);
        // The row's number view is read through its private "mText" field; the first row shows the
        // first dose's index, 1.
        assertEquals("1", ReflectionHelpers.getField(firstNum, "mText"));

        // The dose is taken from the child's own list, so the object changed is the one the
        // fragment was built from.
        DBVaccine second = child.getVaccineList("HepB").get(1);
        second.setInoculateTime("2026-02-15");
        child.updateVaccine(second, true);
        // The change reaches the list through work posted to the main looper, so the assertions
        // below only hold after idling it.
        ShadowLooper.idleMainLooper();
        assertEquals("2026-02-15", ((DBVaccine) list.getAdapter().getItem(1)).getInoculateTime());
        // The count stays 2, so the update replaces the dose's row rather than adding one.
        assertEquals(2, list.getAdapter().getCount());
    }

    /**
     * Builds a dose for the child used here, with two doses planned per vaccine.
     */
    private static DBVaccine dose(long id, String vccId, int idx, String time, int complete) {
        DBVaccine vaccine = new DBVaccine();
        vaccine.setId(id);
        vaccine.setVccId(vccId);
        vaccine.setChildId(71901L);
        vaccine.setVccName(vccId);
        vaccine.setIdx(idx);
        vaccine.setIdxNum(2);
        vaccine.setInoculateTime(time);
        vaccine.setIsComplete(complete);
        return vaccine;
    }
}
