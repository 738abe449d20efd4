/*
 * Checks two NestedScrollLayout rules on layouts built in code. First, the bottom child's measured
 * height must equal the height it is laid out at. Second, a minimum scroll value must not move a
 * layout that has only one child.
 */
package com.evrodor.module.base.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NestedScrollLayoutTest {

    @Test
    public void theBottomViewIsMeasuredAtTheHeightItIsLaidOutAt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NestedScrollLayout layout = new NestedScrollLayout(activity);
        View top = new View(activity);
        // The top view asks for at least 300 pixels, so it takes part of the 1000-pixel height.
        top.setMinimumHeight(300);
        layout.addView(top, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        View bottom = new View(activity);
        layout.addView(bottom, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Views added in code skip inflation, so onFinishInflate is called by hand, as inflation
        // would do after adding children.
        layout.onFinishInflate();

        layout.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 480, 1000);

        // Both heights come from the layout's own measure and layout passes, and a mismatch would
        // mean the bottom view draws at a size it was not measured for.
        assertEquals(bottom.getHeight(), bottom.getMeasuredHeight());
    }

    @Test
    public void aMinimumScrollOnALayoutWithOnlyABottomViewKeepsItsRange() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NestedScrollLayout layout = new NestedScrollLayout(activity);
        layout.addView(new View(activity));
        layout.onFinishInflate();

        // With a single child, asking for a 50-pixel scroll under a minimum of 100 must leave
        // scrollY at 0. Moving to 50 or clamping up to 100 would both fail.
        layout.setMinVerticalScrollValue(100);
        layout.applyScroll(0, 50, false);

        assertEquals(0, layout.getScrollY());
    }
}
