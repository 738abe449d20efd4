/*
 * Glide transformation that only ever shrinks. A bitmap already within the target box is returned
 * unchanged; otherwise it is scaled by one factor to fit inside the box while keeping its aspect
 * ratio. It has no parameters, so all instances are equal and share one cache key.
 */
package com.evrodor.common.glide;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * 默认的图片转换: the bitmap is kept as it is when it fits the target size, else scaled down to fit it.
 */
public class ImageTransform extends BitmapTransformation {
    private static final String ID = "com.evrodor.common.glide.ImageTransform";

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        if (toTransform.getWidth() <= outWidth && toTransform.getHeight() <= outHeight) {
            return toTransform;
        }
        // The smaller ratio makes both sides fit: 2000x1000 into 500x500 gives min(0.25, 0.5) =
        // 0.25 and a 500x250 result.
        float scale = Math.min((float) outWidth / toTransform.getWidth(), (float) outHeight / toTransform.getHeight());
        int width = Math.max(1, Math.round(toTransform.getWidth() * scale));
        int height = Math.max(1, Math.round(toTransform.getHeight() * scale));
        return Bitmap.createScaledBitmap(toTransform, width, height, true);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ImageTransform;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID.getBytes(CHARSET));
    }
}
