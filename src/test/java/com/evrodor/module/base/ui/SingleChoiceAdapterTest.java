/*
 * Checks that SingleChoiceAdapter keeps a single checked row while its RecyclerView rebinds rows.
 * Forty reasons are laid out in a list fixed at 480×800 pixels, and the first row is clicked. The
 * list is then scrolled far down and back, and the test clicks the second row. Among the rows on
 * screen, only the second row may be checked, and the adapter's selection must survive the scroll.
 */
package com.evrodor.module.base.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.Checkable;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.yeemiao.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SingleChoiceAdapterTest {

    @Test
    public void aChosenRowScrolledAwayAndBackStaysTheOnlyChoice() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Forty entries give the list room to scroll well past its first rows.
        String[] reasons = new String[40];
        for (int i = 0; i < reasons.length; i++) {
            reasons[i] = "reason " + i;
        }
        SingleChoiceAdapter adapter = new SingleChoiceAdapter(reasons, activity);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        // A RecyclerView that was never measured or laid out has no children, so
        // findViewHolderForAdapterPosition would return null below.
        layOut(list);

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Each pass is 30 steps of 100 pixels, which is 3000 pixels down and then 3000 back. Row 0
        // can leave the screen and be bound again on return.
        scroll(list, 100);
        scroll(list, -100);
        // The selection is read from the adapter after the round trip. It must still be the first
        // reason before the second click.
        assertEquals("reason 0", adapter.getSelectedItem());
        // Clicking row 1 must also clear the check shown on the rebound row 0.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();

        assertEquals(Collections.singletonList("reason 1"), checkedRows(list, adapter));
    }

    /**
     * Scrolls in 30 equal steps. A negative step scrolls up.
     */
    private static void scroll(RecyclerView list, int step) {
        for (int i = 0; i < 30; i++) {
            list.scrollBy(0, step);
        }
    }

    /**
     * Gives the list an exact 480×800 size and places it at the origin, so it lays out its
     * children without a window.
     */
    private static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    /**
     * Collects the items of the attached rows whose a7l view is checked. Only children currently
     * laid out are inspected, not every adapter position.
     */
    private static List<String> checkedRows(RecyclerView list, SingleChoiceAdapter adapter) {
        List<String> checked = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((Checkable) row.findViewById(R.id.a7l)).isChecked()) {
                // getChildAdapterPosition maps the row view back to its index in the adapter's
                // items.
                checked.add(adapter.getItems().get(list.getChildAdapterPosition(row)).toString());
            }
        }
        return checked;
    }
}
