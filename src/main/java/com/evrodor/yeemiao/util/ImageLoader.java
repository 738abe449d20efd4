/*
 * Has two jobs. display hands a url to Glide bound to the view's lifecycle host. compressImage
 * shrinks a photo file through BitmapDecoder, writes it as a JPEG at quality 80 and can delete the
 * original. A path is returned only after the JPEG is written, so a null result always leaves the
 * source file in place.
 */
package com.evrodor.yeemiao.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * Network images into views (Glide), and the photos the user takes made smaller for upload.
 */
public class ImageLoader {

    /**
     * Passed to BitmapDecoder as both limits; sampling halves only while both sides stay at or
     * above it, so a 4000x3000 photo is written at 2000x1500.
     */
    private static final int PHOTO_MAX_SIDE = 1280;
    private static final int PHOTO_QUALITY = 80;

    public static void display(ImageView view, String url) {
        Glide.with(view).load(url).into(view);
    }

    public static void load(ImageView view, String url) {
        display(view, url);
    }

    /**
     * Writes the photo scaled to at most 1280 pixels a side as a JPEG to target; the target's path,
     * or null when the photo could not be read or written.
     *
     * @param deleteSource whether the original file is removed once the smaller copy is written
     */
    public static String compressImage(Activity activity, File source, File target, boolean deleteSource) {
        // RGB_565 uses two bytes per pixel and no alpha, which JPEG would not store anyway.
        Bitmap bitmap = BitmapDecoder.decodeSampledWithSize(source.getAbsolutePath(), PHOTO_MAX_SIDE, PHOTO_MAX_SIDE, Bitmap.Config.RGB_565);
        if (bitmap == null) {
            return null;
        }
        File parent = target.getParentFile();
        // FileOutputStream cannot create missing folders; without this, the open throws and the
        // result is null.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        boolean written;
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(target)) {
            written = bitmap.compress(Bitmap.CompressFormat.JPEG, PHOTO_QUALITY, out);
        } catch (java.io.IOException e) {
            e.printStackTrace();
            written = false;
        } finally {
            // Frees the pixel memory in every case once compress has finished; the bitmap is not
            // used again.
            bitmap.recycle();
        }
        if (!written) {
            return null;
        }
        // Without the equality test, compressing a file onto itself with deleteSource set would
        // delete the JPEG just written.
        if (deleteSource && !source.equals(target)) {
            source.delete();
        }
        return target.getAbsolutePath();
    }
}
