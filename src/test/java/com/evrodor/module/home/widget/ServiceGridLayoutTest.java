/*
 * Checks ServiceExpandLayout's height after collapseAll when its service list has grown. The grid
 * is bound to three services, then to twelve, and its laid-out height is read; after collapseAll
 * and 500 ms of looper time, the layout params' height must be that height divided by two and
 * times three.
 */
package com.evrodor.module.home.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evrodor.module.base.model.db.DBHospitalService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The service grid lays out rows of five services; the expandable grid animates its height by rows. */
@RunWith(RobolectricTestRunner.class)
public class ServiceGridLayoutTest {

    private static List<DBHospitalService> services(int count) {
        List<DBHospitalService> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Services differ only in id and name; the remaining constructor arguments are the
            // same for all of them.
            list.add(new DBHospitalService((long) i, 2, "服务" + i, null, null, null, null, null, -1L, null));
        }
        return list;
    }

    /** One row first, then twelve services: opening all of them grows the grid to three full rows. */
    @Test
    public void expandingAfterAOneRowGridGrowsByFullRows() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        ServiceExpandLayout grid = new ServiceExpandLayout(activity);
        root.addView(grid, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        grid.setDateSource(services(3));
        shadowOf(Looper.getMainLooper()).idle();
        // Twelve services at five per row need three rows (5 + 5 + 2); the height read next is
        // taken as two rows' worth.
        grid.setDateSource(services(12));
        shadowOf(Looper.getMainLooper()).idle();
        int twoRows = grid.getHeight();

        grid.collapseAll();
        // Advances the main looper's clock by 500 ms so the height animation runs to its end and
        // its final value sits in the layout params.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        // Three rows are twoRows / 2 * 3; for example a two-row height of 200 gives 300. Integer
        // division drops a half pixel from an odd height before scaling.
        assertEquals(twoRows / 2 * 3, grid.getLayoutParams().height);
    }
}
