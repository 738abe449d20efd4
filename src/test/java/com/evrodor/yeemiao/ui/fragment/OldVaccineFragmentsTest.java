/*
 * Checks three older vaccine fragments against seeded backend and local data. VaccDescFragment
 * must show a vaccine's description fields from the backend. VaccMimeticFragment must list the
 * related vaccines for that id, or show its empty state when there are none. MyAlreadyVaccFragment
 * must group the child's completed doses by age. The backend is seeded and the account signed in
 * before each fragment is opened, because the fragments fetch while they start up. Every wait
 * polls until the asynchronous load has shown its result.
 */
package com.evrodor.yeemiao.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.evrodor.harness.AppHost;
import com.evrodor.harness.TestAccounts;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.db.DBVaccine;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.widget.list.AbsVaccineParser;
import com.evrodor.yeemiao.widget.list.VaccSlideExpandableListAdapter;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

import server.BackendServer;

/**
 * The older vaccine screens' fragments, given the arguments their hosts pass (VaccineDetailActivity:
 * child_id and yeemiaoId; VaccTableActivity: child_id): the vaccine's description and related
 * vaccines come from the backend, the child's vaccinated doses are grouped by age.
 */
@RunWith(RobolectricTestRunner.class)
public class OldVaccineFragmentsTest {

    /**
     * Passes the child id and vaccine id as "child_id" and "yeemiaoId"; the vaccine id may be
     * null, as for MyAlreadyVaccFragment, which is only given the child.
     */
    private static <T extends Fragment> T open(T fragment, long childId, String yeemiaoId) {
        Bundle args = new Bundle();
        args.putLong("child_id", childId);
        args.putString("yeemiaoId", yeemiaoId);
        fragment.setArguments(args);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    /**
     * Casts the found view to TextView, so an id that is missing or names another view type fails
     * with an exception rather than an assertion.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void descriptionAndRelatedVaccinesComeFromTheBackend() throws Exception {
        BackendServer backend = AppHost.backend();
        TestAccounts.signIn(backend, "13719000201", 1902011L);
        JsonObject detail = new JsonObject();
        detail.addProperty("vccId", "V19DESC");
        detail.addProperty("jzxg", "预防乙肝");
        detail.addProperty("jzjjz", "发热者");
        detail.addProperty("jzzysx", "留观30分钟");
        detail.addProperty("jzblfy", "局部红肿");
        detail.addProperty("inoculatePart", "上臂三角肌");
        // The detail is stored under "V19DESC", the same id the fragments are opened with below.
        backend.vaccines.addVaccineDetail(detail);
        JsonObject related = new JsonObject();
        related.addProperty("vccId", "V19REL");
        related.addProperty("vccName", "甲乙肝联合疫苗");
        related.addProperty("replaceDesc", "可替代乙肝疫苗");
        // Related vaccines are attached under "V19DESC" only, so the "V19NONE" fragment later gets
        // an empty result.
        backend.vaccines.addRelatedVaccine("V19DESC", related);

        VaccDescFragment desc = open(new VaccDescFragment(), 1902011L, "V19DESC");
        View root = desc.getView();
        // The progress view going GONE marks the end of the detail load; reading the text views
        // earlier could see them still empty.
        TestAccounts.waitFor(() -> root.findViewById(R.id.progress).getVisibility() == View.GONE);
        assertEquals("预防乙肝", text(root, R.id.yeemiao_effect));
        assertEquals("发热者", text(root, R.id.yeemiao_taboo));
        assertEquals("上臂三角肌", text(root, R.id.yeemiao_body));

        VaccMimeticFragment mimetic = open(new VaccMimeticFragment(), 1902011L, "V19DESC");
        ListView list = mimetic.getView().findViewById(R.id.list);
        TestAccounts.waitFor(() -> list.getAdapter().getCount() > 0);
        // Exactly one related vaccine was seeded, so a second row would mean duplicates or
        // leftovers from another test.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("甲乙肝联合疫苗", text(row, R.id.tv_name));
        assertEquals("可替代乙肝疫苗", text(row, R.id.tv_effects));

        // a vaccine with no related ones ends in the empty state
        VaccMimeticFragment none = open(new VaccMimeticFragment(), 1902011L, "V19NONE");
        // The empty view is looked up before the wait, and after the load it must be VISIBLE along
        // with the "no_mimetic_vacc" text.
        View empty = none.getView().findViewById(R.id.empty_view);
        TestAccounts.waitFor(() -> AppHost.describe(none.getActivity()).contains("no_mimetic_vacc"));
        assertTrue(AppHost.describe(none.getActivity()), AppHost.describe(none.getActivity()).contains("no_mimetic_vacc"));
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    @Test
    public void alreadyVaccinatedDosesAreGroupedByTheChildsAge() throws Exception {
        TestAccounts.signIn(AppHost.backend(), "13719000202", 1902021L);
        // The child is read from the account that sign-in stored; the id matches the one used in
        // sign-in and in the dose helper.
        Child child = AccountManager.getInstance().getUser().getChild(1902021L);
        // the child's vaccination sync (the sign-in's, joined) brings its records from the server first; these replace them after
        boolean[] synced = new boolean[1];
        // The callback sets the flag whatever the result, so the wait only orders the sync before
        // the local replacement and does not check its outcome.
        child.syncVaccinationInfo(result -> synced[0] = true, false);
        TestAccounts.waitFor(() -> synced[0]);
        // Worked grouping: HepB 1 and BCG 1 share the first date and are complete, HepB 2 is
        // complete a month later, while Polio 1 and HepB 3 are not complete. That leaves two
        // groups: the one-month group with one dose, and the birth group with two.
        child.updateAllVaccines(Arrays.asList(
                dose(19020211L, "HepB", 1, "2026-01-01", 1),
                dose(19020212L, "BCG", 1, "2026-01-01", 1),
                dose(19020213L, "HepB", 2, "2026-02-01", 1),
                dose(19020214L, "Polio", 1, "2026-03-01", 0),
                dose(19020215L, "HepB", 3, "2026-07-01", 0)));

        MyAlreadyVaccFragment fragment = open(new MyAlreadyVaccFragment(), 1902021L, null);
        // The adapter is read from the private field by name, so renaming it breaks the test.
        VaccSlideExpandableListAdapter adapter = ReflectionHelpers.getField(fragment, "mSlideAdapter");
        View list = fragment.getView().findViewById(R.id.slideListView);
        View loading = fragment.getView().findViewById(R.id.load_view);
        // the parser runs on its own thread; the loading view goes once it has posted its result
        TestAccounts.waitFor(() -> loading.getVisibility() == View.INVISIBLE);
        assertEquals(View.VISIBLE, list.getVisibility());
        List<AbsVaccineParser.GroupData> groups = adapter.getDataSource();
        // Two groups, as traced above: the incomplete third-date and later doses add none.
        assertEquals(2, adapter.getCount());
        // newest first; the plan date keeps only its vaccinated doses (none), later dates are left out
        assertEquals("1月龄", groups.get(0).ageLabel);
        assertEquals("2026-02-01", groups.get(0).date);
        assertEquals("出生", groups.get(1).ageLabel);
        // The birth group's first item holds both doses given on the first date, HepB and BCG.
        assertEquals(2, groups.get(1).items.get(0).vaccines.size());
        assertTrue(AppHost.describe(fragment.getActivity()), AppHost.describe(fragment.getActivity()).contains("月龄"));
    }

    /**
     * Every dose belongs to the signed-in child, with three doses planned for each vaccine and the
     * replace flag set to 1.
     */
    private static DBVaccine dose(long id, String vccId, int idx, String time, int complete) {
        DBVaccine vaccine = new DBVaccine();
        vaccine.setId(id);
        vaccine.setVccId(vccId);
        vaccine.setChildId(1902021L);
        vaccine.setVccName(vccId);
        vaccine.setIdx(idx);
        vaccine.setIdxNum(3);
        vaccine.setInoculateTime(time);
        vaccine.setIsComplete(complete);
        vaccine.setIsReplace(1);
        return vaccine;
    }
}
