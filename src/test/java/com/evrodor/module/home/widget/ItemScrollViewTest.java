/*
 * Exercises ProjectListView's reporting of shown items through
 * ItemScrollView.ItemOperatorListener.onItemShown, driving layout by idling the main looper. Each
 * test attaches the list to a Robolectric activity, lays it out, registers a listener that records
 * each report, marks the pager visible and then sets item lists. The first test checks that a
 * narrow list reports position 0 first and never position 9. The second replaces a one-item list
 * with another and expects both items to be reported, in order.
 */
package com.evrodor.module.home.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.evrodor.module.base.model.vo.ChildCareProject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The horizontal item list reports the items it shows (ItemOperatorListener.onItemShown). */
@RunWith(RobolectricTestRunner.class)
public class ItemScrollViewTest {

    /** A list set while the pager is visible: only the items inside the list's width are reported. */
    @Test
    public void newListReportsOnlyTheItemsOnScreen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ProjectListView list = new ProjectListView(activity);
        // A 40-pixel width leaves most of the ten items outside the list, so reporting every item
        // would include position 9 and fail the test.
        activity.setContentView(list, new ViewGroup.LayoutParams(40, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Runs the first layout passes before the listener is registered, so the recorded reports
        // start only from the list set below.
        shadowOf(Looper.getMainLooper()).idle();
        List<Integer> shown = new ArrayList<>();
        list.setOnItemOperatorListener(new ItemScrollView.ItemOperatorListener<ChildCareProject>() {
            @Override
            public void onItemShown(int position, ChildCareProject project) {
                shown.add(position);
            }

            @Override
            public void onItemSelected(int position, ChildCareProject project) {
            }
        });
        // The pager is marked visible before any items are set; every report asserted here comes
        // after that.
        list.onPagerViewVisibleChanged(true);
        List<ChildCareProject> projects = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            ChildCareProject project = new ChildCareProject();
            project.name = "项目" + i;
            projects.add(project);
        }

        list.setItemList(projects);
        // Runs queued main-thread work, including layout of the new items, before asserting on the
        // reports.
        shadowOf(Looper.getMainLooper()).idle();

        // The first report must be position 0, and position 9, beyond the 40-pixel width, must not
        // appear at all.
        assertEquals(String.valueOf(shown), 0, (int) shown.get(0));
        assertFalse(String.valueOf(shown), shown.contains(9));
    }

    /** A new list over items already on screen: its items are reported too. */
    @Test
    public void replacedListReportsItsItemsOnScreen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ProjectListView list = new ProjectListView(activity);
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> shown = new ArrayList<>();
        list.setOnItemOperatorListener(new ItemScrollView.ItemOperatorListener<ChildCareProject>() {
            @Override
            public void onItemShown(int position, ChildCareProject project) {
                shown.add(project.name);
            }

            @Override
            public void onItemSelected(int position, ChildCareProject project) {
            }
        });
        list.onPagerViewVisibleChanged(true);
        ChildCareProject first = new ChildCareProject();
        first.name = "项目A";
        list.setItemList(new ArrayList<>(List.of(first)));
        // Lets the first list's report be recorded before the second list replaces it.
        shadowOf(Looper.getMainLooper()).idle();
        ChildCareProject second = new ChildCareProject();
        second.name = "项目B";

        // The replacement item takes the place of one already on screen; it must still be
        // reported.
        list.setItemList(new ArrayList<>(List.of(second)));
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one report per list, in order: the old item's name, then the new one's.
        assertEquals(List.of("项目A", "项目B"), shown);
    }
}
