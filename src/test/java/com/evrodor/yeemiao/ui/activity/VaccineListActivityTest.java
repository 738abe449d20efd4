/*
 * The test signs in, hands two vaccines to VaccineListActivity.launch, and builds the screen from
 * the recorded intent. It then compares where the two names appear in the rendered text.
 */
package com.evrodor.yeemiao.ui.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.evrodor.harness.AppHost;
import com.evrodor.harness.TestAccounts;
import com.evrodor.module.base.model.db.DBVaccine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;

/** The older list of the vaccines one can book, opened as the booking tab launches it, shows the recommended vaccines before the optional ones. */
@RunWith(RobolectricTestRunner.class)
public class VaccineListActivityTest {

    @Test
    public void recommendedVaccinesComeBeforeOptionalOnes() throws Exception {
        TestAccounts.signIn(AppHost.backend(), "13755502002", 5502002L);
        ArrayList<DBVaccine> vaccines = new ArrayList<>();
        // The optional vaccine is added first, so the recommended one can come first only through
        // the recommend flag and not through insertion order.
        vaccines.add(vaccine("VL-2", "水痘疫苗", 0));
        vaccines.add(vaccine("VL-1", "麻腮风疫苗", 1));

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        VaccineListActivity.launch(host, "可接种疫苗", vaccines);
        Intent intent = Shadows.shadowOf(host).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(VaccineListActivity.class, intent).setup().get();
        TestAccounts.waitFor(() -> AppHost.describe(activity).contains("水痘疫苗"));

        String shown = AppHost.describe(activity);
        assertTrue(shown, shown.contains("可接种疫苗"));
        // The check that the index is at least 0 matters, because an absent name gives -1, which
        // would also sort first.
        assertTrue(shown, shown.indexOf("麻腮风疫苗") >= 0 && shown.indexOf("麻腮风疫苗") < shown.indexOf("水痘疫苗"));
    }

    private static DBVaccine vaccine(String vccId, String name, int recommend) {
        DBVaccine v = new DBVaccine();
        v.setVccId(vccId);
        v.setVccName(name);
        v.setIsRecommend(recommend);
        v.setIdx(1);
        v.setIdxNum(1);
        return v;
    }
}
