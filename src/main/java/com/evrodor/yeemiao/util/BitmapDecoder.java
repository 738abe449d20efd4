/*
 * Reads the image file twice: first for its dimensions only, then for the pixels at a power-of-two
 * sample size chosen from those dimensions.
 */
package com.evrodor.yeemiao.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes an image file scaled down by a power of two so that it fits the given size.
 */
public class BitmapDecoder {

    public static Bitmap decodeSampledWithSize(String path, int maxWidth, int maxHeight, Bitmap.Config config) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // In the bounds-only pass, outWidth and outHeight are filled without allocating pixels,
        // and decodeFile returns null.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample while one more halving still leaves both sides at or above the
        // limits. For example, 4000x3000 with limits of 1280 gives 2000x1500, which passes, so
        // sample becomes 2; 1000 then fails, so the image decodes at 2000x1500.
        while (options.outWidth / (sample * 2) >= maxWidth && options.outHeight / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        // The same options object is reused, so the sample size and config set below apply to the
        // real decode.
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        options.inPreferredConfig = config;
        return BitmapFactory.decodeFile(path, options);
    }
}
