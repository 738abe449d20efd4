/*
 * Draws a drawable resource in place of its text, scaled to a given line height. The first
 * getDrawable call loads the image and fixes its bounds and a vertical offset, which draw then
 * uses to place it.
 */
package com.ixlefen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

import java.lang.ref.WeakReference;

public class EmojiSpan extends DynamicDrawableSpan {

    private Drawable drawable;
    private final Context context;
    private final int resourceId;

    private int width;
    private int height;

    private final float scale;
    private WeakReference<Drawable> cachedDrawable;

    private final int size;
    private int verticalOffset;

    public EmojiSpan(Context context, int resourceId, int size, int alignment,float scale) {
        super(alignment);
        this.context = context;
        this.resourceId = resourceId;
        this.size = size;
        this.height = size;
        this.width = size;
        this.scale = scale;
    }

    @Override
    public Drawable getDrawable() {
        if (this.drawable == null) {
            try {
                // If this lookup throws, the exception is printed, drawable stays null and the
                // next call tries again.
                this.drawable = context.getResources().getDrawable(resourceId);

                //emoji resource is not square
                //check height proportion and resize the width

                height = size - (size - (int) scale) / 3;
                // Height drops by a third of the gap between line height and text size, and width
                // keeps the image's aspect ratio: size 60 and scale 40 give height 60 - 6 = 54
                // with integer division, and a 100x80 image gets width 5400/80 = 67.
                width = height * drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight();

                verticalOffset = (size - height) / 2;

                drawable.setBounds(0, 0, width, height);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return drawable;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable d = getCachedDrawable();
        canvas.save();
        int translateY = bottom - d.getBounds().bottom;

        // EmojiTextProcessor always passes ALIGN_BASELINE, which centers the image: top 0, bottom
        // 60 and height 54 give centeredTop 3, plus verticalOffset (60 - 54)/2 = 3, so translateY
        // is 6; any other alignment sits it on the line bottom.
        if (mVerticalAlignment == ALIGN_BASELINE) {
            // center the drawable vertically within the line
            int centeredTop = top + (bottom - top) / 2 - (d.getBounds().bottom - d.getBounds().top) / 2;
            translateY = verticalOffset + centeredTop;
        }

        canvas.translate(x, translateY);
        d.draw(canvas);
        canvas.restore();
    }

    /**
     * A helper for getting weak reference of the drawable, to help with GC
     */
    private Drawable getCachedDrawable() {
        if (cachedDrawable == null || cachedDrawable.get() == null) {
            cachedDrawable = new WeakReference<Drawable>(getDrawable());
        }
        return cachedDrawable.get();
    }
}
