/*
 * Checks that RoundedCornerTransform returns a bitmap of the source's own size, whatever target
 * size Glide asks for. It also checks that equality, which Glide uses for cache keys, depends on
 * alignment, with the two-argument constructor matching ALL.
 */
package com.evrodor.common.glide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RoundedCornerTransformTest {

    @Test
    public void keepsTheSourceSizeAndCachesByRadiusMarginAndAlignment() {
        Bitmap source = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        RoundedCornerTransform transform = new RoundedCornerTransform(8, 0);

        // The 100x100 request is ignored and the 40x30 source size is kept.
        Bitmap result = transform.transform(new BitmapPoolAdapter(), source, 100, 100);

        assertEquals(40, result.getWidth());
        assertEquals(30, result.getHeight());
        assertEquals(transform, new RoundedCornerTransform(8, 0, RoundedCornerTransform.Alignment.ALL));
        assertNotEquals(transform, new RoundedCornerTransform(8, 0, RoundedCornerTransform.Alignment.TOP));
    }
}
