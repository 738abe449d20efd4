package com.ixlefen;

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

    private boolean isActivityAlive(){
        if(getContext()==null){
            return false;
        }

        if(getContext() instanceof Activity){
            Activity activity = (Activity)getContext();
            if(activity.isFinishing()){
                return false;
            }
            // isDestroyed exists only from API 17, so it is checked only on those versions.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()){
                return false;
            }
        }
        return true;
    }

    private void loadInto(Object url, RequestOptions options, DrawableTransitionOptions transition) {
        // Loads with the given options into this view; the transition is applied only when it is
        // not null.
        RequestBuilder<Drawable> builder = Glide.c(getContext())
                .b(url)
                .a(options);
        if (transition != null) {
            builder.a(transition)
                    .a(this);
        } else {
            builder.a(this);
        }
    }

    public void setImageUri(File uri) {
        loadImage(uri, EmojiResources.DrawableRes.ic_default, null);
    }


    public void loadImage(File uri, int placeholderRes, Transformation transformation) {
        if(!isActivityAlive()){
            // When the host activity is finishing or destroyed, a default image is set and no load
            // is started, so no request is tied to a dead activity.
            setImageResource(EmojiResources.DrawableRes.ic_default);
        }else {
            Transformation[] transformations;
            if (transformation != null) {
                // The transformation from com.bumptech.glide.load.d.a.j always comes first, and
                // the caller's transformation is applied after it.
                transformations = new Transformation[]{new com.bumptech.glide.load.d.a.j(), transformation};
            } else {
                transformations = new Transformation[]{new com.bumptech.glide.load.d.a.j()};
            }
            loadInto(uri, new RequestOptions()
                    .c(placeholderRes)
                    .d(true)
                    .s()
                    .a(DiskCacheStrategy.b)
                    .b(transformations)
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
            setImageResource(EmojiResources.DrawableRes.ic_default);
        }else {
            loadInto(uri, new RequestOptions()
                    .a(EmojiResources.DrawableRes.bg_loading)
                    .c(EmojiResources.DrawableRes.ic_default)
                    .e(width, height)
                    .s()
                    .a(new com.bumptech.glide.load.d.a.j()),null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            // Exceptions while drawing are printed and swallowed so a bad drawable does not crash
            // the view.
            super.onDraw(canvas);
        }catch (Exception e){
            e.printStackTrace();
        }
    }




    @Override
    public void invalidateDrawable(@NonNull Drawable drawable) {
        try {
            // Exceptions from invalidating a drawable are printed and swallowed in the same way as
            // in onDraw.
            super.invalidateDrawable(drawable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
