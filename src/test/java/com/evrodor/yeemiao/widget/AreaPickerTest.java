/*
 * Checks that the older area picker opens on a given district's city and province, and that
 * confirming reports all three. The test first stores a small tree of regions in the local
 * database: two provinces, their cities and two districts under one city. The picker is then shown
 * for one district. The dialog appears only after work on the main looper, so the test polls for
 * it before pressing the private "ok" view. The reported province, city and district must match
 * both the stored ids and their names.
 */
package com.evrodor.yeemiao.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.evrodor.harness.AppHost;
import com.evrodor.module.base.model.db.DBArea;
import com.evrodor.module.base.model.db.DBFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

/** The older province/city/district picker over the stored regions. */
@RunWith(RobolectricTestRunner.class)
public class AreaPickerTest {

    /**
     * Filled by the picker's callback with the province, city and district, in that order.
     */
    private DBArea[] picked;

    @Test
    public void aDefaultDistrictOpensOnItsCityAndProvinceAndConfirmReportsThem() throws Exception {
        // The returned backend is not used; the call is made before the database factory is
        // touched below.
        AppHost.backend();
        // Grade 1 areas have parent 0, grade 2 areas point at a province and grade 3 at a city; a
        // second province and a sibling city make the picker choose the right branch.
        DBArea province = area(9100L, 0L, 1, "甲省");
        area(9200L, 0L, 1, "乙省");
        area(9101L, 9100L, 2, "甲一市");
        DBArea city = area(9102L, 9100L, 2, "甲二市");
        area(9201L, 9200L, 2, "乙一市");
        // The underscore is only a digit separator, so this id is 910201, a child of 9102.
        area(9102_01L, 9102L, 3, "东区");
        DBArea district = area(9102_02L, 9102L, 3, "西区");

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AreaPicker.show(activity, false, district.getId(), (p, c, d) -> picked = new DBArea[]{p, c, d});
        // The picker is not showing right after show returns, so the test polls until the latest
        // dialog is an AreaPicker.
        await(() -> ShadowDialog.getLatestDialog() instanceof AreaPicker);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // The confirm button is read from the dialog's private "ok" field.
        View ok = ReflectionHelpers.getField(dialog, "ok");
        ok.performClick();

        assertEquals(province.getId(), picked[0].getId());
        assertEquals(city.getId(), picked[1].getId());
        assertEquals(district.getId(), picked[2].getId());
        assertArrayEquals(new String[]{"甲省", "甲二市", "西区"}, new String[]{picked[0].getName(), picked[1].getName(), picked[2].getName()});
    }

    private static DBArea area(long id, long parentId, int grade, String name) {
        // Each area is stored with insertOrReplace, so running the setup twice overwrites the same
        // ids instead of adding rows.
        DBArea area = new DBArea(id, parentId, grade, name, name, null, null, null, 0, 0, 0, null);
        DBFactory.sharedSessions().getDBAreaDao().insertOrReplace(area);
        return area;
    }

    /**
     * Polls up to 600 times, 25 ms apart (about 15 seconds), idling the main looper each round so
     * posted work runs; if the condition is still false at the end, the test fails with "timed
     * out".
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
