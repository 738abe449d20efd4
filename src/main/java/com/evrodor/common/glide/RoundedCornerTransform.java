/*
 * Glide transformation that draws the source through a BitmapShader into a same-sized ARGB_8888
 * bitmap, clipped to a rounded rectangle inset by margin, and leaves the pixels outside it
 * transparent. With TOP, only the upper corners stay round. radius, margin and alignment together
 * define the result, so equality, hashCode and the disk cache key all include them.
 */
package com.evrodor.common.glide;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * 圆角转换: 图片画在四边各缩进 margin 的区域里, alignment 所指一边的两个角是半径为 radius 的圆角 (ALL 为四个角)
 */
public class RoundedCornerTransform extends BitmapTransformation {
    private static final String ID = "com.evrodor.common.glide.RoundedCornerTransform";

    public enum Alignment {
        ALL, TOP
    }

    private final int radius;
    private final int margin;
    private final Alignment alignment;

    public RoundedCornerTransform(int radius, int margin) {
        this(radius, margin, Alignment.ALL);
    }

    public RoundedCornerTransform(int radius, int margin, Alignment alignment) {
        this.radius = radius;
        this.margin = margin;
        this.alignment = alignment;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        Bitmap bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888);
        // The transparent corners and margin need an alpha channel, which a reused pooled bitmap
        // might not have set.
        bitmap.setHasAlpha(true);
        bitmap.setDensity(toTransform.getDensity());

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The shader maps the source at its own coordinates, so the margin crops the image edge
        // rather than shrinking the picture.
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

        float right = width - margin;
        float bottom = height - margin;
        canvas.drawRoundRect(new RectF(margin, margin, right, bottom), radius, radius, paint);
        // Example: height 200, margin 10 and radius 16 give a rounded rect from y 10 to 190 and a
        // square rect from y 26 to 190 that covers the lower corners; Math.min keeps the top of
        // that rect no lower than bottom when radius is large.
        if (alignment == Alignment.TOP) {
            // Square off the bottom corners: the lower part is drawn again without rounding.
            canvas.drawRect(new RectF(margin, Math.min(margin + radius, bottom), right, bottom), paint);
        }
        return bitmap;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof RoundedCornerTransform)) {
            return false;
        }
        RoundedCornerTransform other = (RoundedCornerTransform) o;
        return other.radius == radius && other.margin == margin && other.alignment == alignment;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() + radius * 10000 + margin * 100 + alignment.ordinal() * 10;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update((ID + radius + margin + alignment).getBytes(CHARSET));
    }
}
