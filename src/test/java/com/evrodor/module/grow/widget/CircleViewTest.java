/*
 * Checks with Robolectric that binding a CircleView to the same RecordColourValue object a second
 * time, after only its selected flag has changed, invalidates the view so it is drawn again.
 */
package com.evrodor.module.grow.widget;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.evrodor.module.base.model.vo.RecordColourValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowView;

@RunWith(RobolectricTestRunner.class)
public class CircleViewTest {

    /** A swatch rebound with its colour now selected is drawn again. */
    @Test
    public void reboundSwatchIsRedrawn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CircleView view = new CircleView(activity);
        RecordColourValue colour = new RecordColourValue();
        colour.tone = "#ff8800";
        view.setColourValue(colour);
        ShadowView shadow = Shadows.shadowOf(view);
        // Clears the invalidation left by the first bind, so the assertion sees only what the
        // second bind does.
        shadow.clearWasInvalidated();
        colour.selected = true;
        // The same instance is bound again with only selected changed, so the test passes only if
        // that change alone leads to an invalidate.
        view.setColourValue(colour);

        assertTrue(shadow.wasInvalidated());
    }
}
