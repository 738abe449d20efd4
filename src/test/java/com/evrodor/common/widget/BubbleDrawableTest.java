/*
 * Checks how BubbleDrawable maps attribute integers to arrow locations, and that its static apply
 * helper installs the drawable as a view's background.
 */
package com.evrodor.common.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BubbleDrawableTest {

    @Test
    public void arrowLocationFromAttributeValue() {
        assertEquals(BubbleDrawable.ArrowLocation.LEFT, BubbleDrawable.ArrowLocation.fromInt(0));
        assertEquals(BubbleDrawable.ArrowLocation.TOP, BubbleDrawable.ArrowLocation.fromInt(2));
        assertEquals(BubbleDrawable.ArrowLocation.BOTTOM, BubbleDrawable.ArrowLocation.fromInt(3));
    }

    @Test
    public void applySetsBubbleBackground() {
        // A bare View built on the test application is enough, with no layout or window.
        View view = new View(RuntimeEnvironment.getApplication());
        BubbleDrawable.apply(view, 0xFFFFFFFF, 8, 4, 0x22000000, 0, 0);
        assertTrue(view.getBackground() instanceof BubbleDrawable);
        // apply is also expected to switch the view to a software layer, not only to set the
        // background.
        assertEquals(View.LAYER_TYPE_SOFTWARE, view.getLayerType());
    }
}
