/*
 * Glide transformation that shrinks the decoded bitmap by the sampling factor into a pooled bitmap
 * and blurs that copy with FastBlurUtil at the maximum radius. Radius and sampling are fixed, so
 * every instance produces the same result, which is why equality and the cache keys depend only on
 * the class.
 */
package com.evrodor.common.glide;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * 高斯模糊转换: 图片先按 sampling 缩小再用 FastBlurUtil 模糊
 */
public class BlurTransformation extends BitmapTransformation {
    private static final String ID = "com.evrodor.common.glide.BlurTransformation";
    private static final int MAX_RADIUS = 25;
    private static final int DEFAULT_SAMPLING = 1;

    private final int radius = MAX_RADIUS;
    private final int sampling = DEFAULT_SAMPLING;

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        // With sampling 1 the scaled size equals the source; Math.max keeps at least one pixel if
        // sampling ever exceeds a side.
        int scaledWidth = Math.max(1, width / sampling);
        int scaledHeight = Math.max(1, height / sampling);

        Bitmap bitmap = pool.get(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
        bitmap.setDensity(toTransform.getDensity());
        Canvas canvas = new Canvas(bitmap);
        // Scaling the canvas by 1/sampling makes the full-size source fill the smaller bitmap;
        // FILTER_BITMAP_FLAG smooths that downscale.
        canvas.scale(1 / (float) sampling, 1 / (float) sampling);
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(toTransform, 0, 0, paint);

        // canReuseInBitmap is true because the pooled bitmap is mutable, so the blur is written
        // into it without another copy.
        return FastBlurUtil.fastBlur(bitmap, radius, true);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlurTransformation;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() + radius * 1000 + sampling * 10;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update((ID + radius + sampling).getBytes(CHARSET));
    }
}
