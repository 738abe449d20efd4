/*
 * Checks TabBar's selection handling with a minimal subclass whose item views carry just their
 * position and text. A tap selects that tab and deselects the others. The listener hears about it
 * only when the current item actually changes.
 */
package com.evrodor.common.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TabBarTest {

    static class TextTabBar extends TabBar<String> {
        TextTabBar(Context context) {
            super(context);
        }

        @Override
        protected TabItemView createItemView(int position, String item, int viewType) {
            TabItemView view = new TabItemView(getContext());
            view.position = position;
            view.item = item;
            return view;
        }
    }

    @Test
    public void clickingATabSelectsOnlyItAndNotifiesOncePerChange() {
        TextTabBar bar = new TextTabBar(RuntimeEnvironment.getApplication());
        final List<String> selected = new ArrayList<>();
        bar.setOnItemSelectedListener((position, item) -> selected.add(position + ":" + item));
        bar.setItems(Arrays.asList("a", "b", "c"));

        // The second tap on the same tab is expected to cause no further callback.
        bar.getChildAt(1).performClick();
        bar.getChildAt(1).performClick();

        // There is only one entry, so setItems itself reported no selection.
        assertEquals(Arrays.asList("1:b"), selected);
        assertEquals(1, bar.getCurrentItem());
        assertFalse(bar.getChildAt(0).isSelected());
        assertTrue(bar.getChildAt(1).isSelected());
        assertFalse(bar.getChildAt(2).isSelected());
    }
}
