/*
 * Checks how JzzxLinkView handles its detail text, drawing it under Robolectric at a fixed 600×120
 * size. Each test builds the view in code without XML attributes and sets the detail text. It then
 * measures, lays out and draws the view onto a canvas backed by a bitmap. The tests cover drawing
 * with no image, asking for a redraw after new text, and splitting text at a line break.
 */
package com.evrodor.module.base.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JzzxLinkViewTest {

    @Test
    public void aViewMadeInCodeDrawsItsDetailWithoutAnImage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The view is built with only a context, so it has nothing from layout attributes, and
        // drawing must cope without an image.
        JzzxLinkView view = new JzzxLinkView(activity);
        view.setTextDetail("Hepatitis B, second dose");
        view.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 600, 120);
        // The draw pass is what is under test: it must complete on a view made in code.
        view.draw(new Canvas(Bitmap.createBitmap(600, 120, Bitmap.Config.ARGB_8888)));

        // The width only confirms that the exact layout took effect before drawing.
        assertEquals(600, view.getWidth());
    }

    @Test
    public void newDetailTextOfTheSameSizeAsksForARedraw() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        JzzxLinkView view = new JzzxLinkView(activity);
        view.setTextDetail("Hepatitis B, second dose");
        view.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 600, 120);
        view.draw(new Canvas(Bitmap.createBitmap(600, 120, Bitmap.Config.ARGB_8888)));

        // The bounds stay at exactly 600×120, so only an invalidate can mark the view dirty.
        view.setTextDetail("Measles, first dose");

        // isDirty is true only after an invalidate since the last draw, so the old text would
        // otherwise stay on screen.
        assertTrue("view not marked for redraw after new detail text", view.isDirty());
    }

    @Test
    public void detailTextAfterALineBreakIsDrawnOnTheSecondLine() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        JzzxLinkView view = new JzzxLinkView(activity);
        // The single detail string holds a newline between its two parts.
        view.setTextDetail("Hepatitis B\nsecond dose");
        view.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 600, 120);
        List<String> drawn = new ArrayList<>();
        // This Canvas subclass records each drawText string instead of painting it, so the test
        // can compare the order and split of the lines.
        view.draw(new Canvas(Bitmap.createBitmap(600, 120, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(text);
            }
        });

        // The newline splits the text into two draw calls, in order, with the newline itself in
        // neither. No other text may be drawn through this overload.
        assertEquals(Arrays.asList("Hepatitis B", "second dose"), drawn);
    }
}
