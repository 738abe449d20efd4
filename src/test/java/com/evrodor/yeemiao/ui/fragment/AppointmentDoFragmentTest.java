/*
 * Checks that the older booking fragment opens on the first bookable date with free hours and
 * shows that day's slots. Its arguments are a child id, a Hospital and a key-sorted map of dates,
 * and the day's half-hour slots are loaded from the test backend. The seeded backend hospital and
 * the local Hospital share the id that addHospital returns, so the fragment's slot request reaches
 * the seeded record. The slot load is asynchronous, so the test waits on the fragment's private
 * timeCacheMap before reading the pager. It ends by checking that booking is refused while no slot
 * is picked.
 */
package com.evrodor.yeemiao.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.evrodor.harness.AppHost;
import com.evrodor.harness.TestAccounts;
import com.evrodor.module.base.model.db.DBHospital;
import com.evrodor.module.base.model.vo.Hospital;
import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.model.api.response.AppointmentDateResponse;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.TreeMap;

import server.BackendServer;

/**
 * The older booking page, with the arguments MakeAppointmentActivity passes (childId, hospital and
 * the bookable dates): it opens on the first date with free hours and shows that day's slots.
 */
@RunWith(RobolectricTestRunner.class)
public class AppointmentDoFragmentTest {

    @Test
    public void opensOnTheFirstFreeDateAndShowsItsSlots() throws Exception {
        BackendServer backend = AppHost.backend();
        // The account's child id is the same value put under "childId" in the arguments below, so
        // the fragment's requests are made for a child of the signed-in account.
        TestAccounts.signIn(backend, "13719000205", 1902051L);
        JsonObject h = new JsonObject();
        h.addProperty("name", "东门诊十九");
        JsonObject setting = new JsonObject();
        setting.addProperty("isAppoint", 1);
        h.add("setting", setting);
        // Nothing is booked yet, so this quota of 3 is what each slot later shows as left, e.g.
        // "(剩余3人)" on the first morning slot.
        h.addProperty("halfDayQuota", 3);
        // The id the backend assigns is reused for the DBHospital below; a different id would
        // point the fragment's slot request at a hospital with no quota.
        long hospitalId = backend.hospitals.addHospital(h);
        DBHospital model = new DBHospital();
        model.setId(hospitalId);
        model.setName("东门诊十九");
        model.setSourceType(1);
        Hospital hospital = new Hospital(model);

        // A TreeMap keeps the keys in ascending order, so the fragment sees the zero-hours date
        // first and must skip it to reach the second one, which has "1".
        TreeMap<String, AppointmentDateResponse.AppointmentDate> dates = new TreeMap<>();
        dates.put("2027-01-04", date("2027-01-04", "0"));
        dates.put("2027-01-05", date("2027-01-05", "1"));
        Bundle args = new Bundle();
        args.putLong("childId", 1902051L);
        args.putSerializable("hospital", hospital);
        args.putSerializable("data", dates);
        AppointmentDoFragment fragment = new AppointmentDoFragment();
        fragment.setArguments(args);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow runs the fragment through view creation before returning, so getView() is
        // non-null on the next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        assertEquals("东门诊十九", ((TextView) fragment.getView().findViewById(R.id.hospital_name)).getText().toString());
        // The private map is read by its field name, so renaming the field in the fragment breaks
        // this test; its key set grows as each date's slots arrive.
        java.util.Map<String, ?> loaded = ReflectionHelpers.getField(fragment, "timeCacheMap");
        TestAccounts.waitFor(() -> loaded.containsKey("2027-01-05"));
        // page 0 holds the morning's half-hour slots (08:00-12:00), page 1 the afternoon's (14:00-17:00),
        // each with what is left of the half day's quota
        androidx.viewpager.widget.ViewPager pager = fragment.getView().findViewById(R.id.view_pager);
        // Worked count: 08:00 to 12:00 in half hours is 4 hours × 2 = 8 slots; 14:00 to 17:00 is 3
        // × 2 = 6 on the next page.
        GridView morning = pager.getChildAt(0).findViewById(R.id.grid_view);
        assertEquals(8, morning.getAdapter().getCount());
        assertEquals(6, ((GridView) pager.getChildAt(1).findViewById(R.id.grid_view)).getAdapter().getCount());
        View first = morning.getAdapter().getView(0, null, morning);
        assertEquals("(剩余3人)", ((TextView) first.findViewById(R.id.remainder)).getText().toString());
        assertEquals(View.VISIBLE, pager.getVisibility());
        // The selected date is the second key, which confirms that the first, with "0" free hours,
        // was passed over.
        assertEquals("2027-01-05", ReflectionHelpers.getField(fragment, "selectDate"));

        // booking with no slot picked is refused before any request
        fragment.getView().findViewById(R.id.appointment_btn).performClick();
        assertEquals("请选择预约时间", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Builds one entry of the date map: the day gets " 00:00:00" appended, the free hours stay a
     * string, and the ref string is "ref" plus the day, so each date's ref is distinct.
     */
    private static AppointmentDateResponse.AppointmentDate date(String day, String hours) {
        AppointmentDateResponse.AppointmentDate d = new AppointmentDateResponse.AppointmentDate();
        d.date = day + " 00:00:00";
        d.availableHours = hours;
        d.refstr = "ref" + day;
        return d;
    }
}
