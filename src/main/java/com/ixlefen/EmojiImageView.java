/*
 * An ImageView that loads local image files through Glide with CenterCrop, and shows a default
 * drawable instead when its Activity is finishing or destroyed. Both loadImage variants check
 * isActivityAlive first, then build RequestOptions for the shared loadInto helper. Exceptions from
 * drawing and invalidation are printed and swallowed rather than crashing.
 */
package com.ixlefen;

import com.evrodor.yeemiao.R;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

/**
 * 图片加载显示的ImageView
 */

public class EmojiImageView extends ImageView {
    public EmojiImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public EmojiImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiImageView(Context context) {
        super(context);
    }

    /**
     * Non-Activity contexts count as alive; isDestroyed is only checked from API 17, where it
     * exists.
     */
    private boolean isActivityAlive(){
        if(getContext()==null){
            return false;
        }

        if(getContext() instanceof Activity){
            Activity activity = (Activity)getContext();
            if(activity.isFinishing()){
                return false;
            }
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()){
                return false;
            }
        }
        return true;
    }

    /**
     * The transition is optional; both callers here pass null, so none is applied.
     */
    private void loadInto(Object url, RequestOptions options, DrawableTransitionOptions transition) {
        RequestBuilder<Drawable> builder = Glide.with(getContext())
                .load(url)
                .apply(options);
        if (transition != null) {
            builder.transition(transition)
                    .into(this);
        } else {
            builder.into(this);
        }
    }

    public void setImageUri(File uri) {
        // Uses the default drawable as the error image; no placeholder shows during the load.
        loadImage(uri, R.drawable.ic_default, null);
    }


    public void loadImage(File uri, int placeholderRes, Transformation transformation) {
        if(!isActivityAlive()){
            // Skips Glide entirely, so no request is started for a dead Activity.
            setImageResource(R.drawable.ic_default);
        }else {
            Transformation[] transformations;
            if (transformation != null) {
                // CenterCrop always comes first, and
                // the caller's transformation is applied after it.
                transformations = new Transformation[]{new com.bumptech.glide.load.resource.bitmap.CenterCrop(), transformation};
            } else {
                transformations = new Transformation[]{new com.bumptech.glide.load.resource.bitmap.CenterCrop()};
            }
            // Both memory and disk caches are bypassed, so every call decodes the file again;
            // placeholderRes serves only as the error image.
            loadInto(uri, new RequestOptions()
                    .error(placeholderRes)
                    .skipMemoryCache(true)
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .transform(transformations)
                    ,null);
        }
    }

    /**
     * 加载本地图片
     * @param uri 图片文件
     * @param width ..
     * @param height ..
     */
    public void loadImage(File uri, int width, int height) {
        if(!isActivityAlive()){
            setImageResource(R.drawable.ic_default);
        }else {
            // Decodes to width by height pixels with default caching, showing bg_loading while the
            // file loads and ic_default on error.
            loadInto(uri, new RequestOptions()
                    .placeholder(R.drawable.bg_loading)
                    .error(R.drawable.ic_default)
                    .override(width, height)
                    .dontAnimate()
                    .transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop()),null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A drawing exception is printed and that frame's drawing stops there instead of crashing
        // the app.
        try {
            super.onDraw(canvas);
        }catch (Exception e){
            e.printStackTrace();
        }
    }




    @Override
    public void invalidateDrawable(@NonNull Drawable drawable) {
        // The same guard, applied to drawable invalidation callbacks.
        try {
            super.invalidateDrawable(drawable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
