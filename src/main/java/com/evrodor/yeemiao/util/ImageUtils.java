/*
 * The drawable lookups set bounds to the drawable's intrinsic size before returning it, and the
 * into overloads start Glide requests tied to the given context.
 */
package com.evrodor.yeemiao.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * Image helpers of the older screens: drawables ready for setCompoundDrawables, and loading an
 * image url or file into a view.
 */
public class ImageUtils {

    /**
     * The drawable with its bounds set to its own size, as setCompoundDrawables needs.
     */
    public static Drawable convertDrawable(Context context, int resId) {
        // ContextCompat resolves the drawable against the context's theme on all API levels.
        return withBounds(ContextCompat.getDrawable(context, resId));
    }

    public static Drawable convertDrawable(Resources resources, int resId) {
        return withBounds(resources.getDrawable(resId));
    }

    public static Drawable createCompoundDrawable(Context context, int resId) {
        return convertDrawable(context, resId);
    }

    /**
     * Compound drawables without bounds have zero size and are not drawn; a null drawable passes
     * through unchanged.
     */
    private static Drawable withBounds(Drawable drawable) {
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        return drawable;
    }

    public static void into(Context context, ImageView imageView, String url) {
        // The request follows the lifecycle Glide finds for this context.
        Glide.with(context).load(url).into(imageView);
    }

    public static void into(Context context, ImageView imageView, File file) {
        Glide.with(context).load(file).into(imageView);
    }
}
