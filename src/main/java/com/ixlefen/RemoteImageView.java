/*
 * Extends ImageView to load local files through Glide, showing the default drawable instead when
 * its context is a finishing or destroyed Activity. Both loadImage overloads check the context,
 * build request options and pass them to load, which applies the 200 ms crossfade the constructors
 * set up. Exceptions thrown while drawing or invalidating a drawable are printed instead of
 * propagated.
 */
package com.ixlefen;

import com.evrodor.yeemiao.R;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import androidx.annotation.NonNull;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

public class RemoteImageView extends ImageView {
    /**
     * Shared by both load paths; every constructor sets it through initTransition.
     */
    private DrawableTransitionOptions crossFadeFactory;

    public RemoteImageView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        initTransition(attributeSet);
    }

    public RemoteImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initTransition(attributeSet);
    }

    public RemoteImageView(Context context) {
        super(context);
        initTransition(null);
    }

    /**
     * The attribute set is ignored here; subclasses can override this protected method to read it.
     */
    protected void initTransition(AttributeSet attributeSet) {
        this.crossFadeFactory = DrawableTransitionOptions.withCrossFade(200);
    }

    /**
     * Shows bg_loading while loading and ic_default on error, resizes to width by height and
     * center-crops.
     */
    public void loadImage(File file, int width, int height) {
        if (!isContextValid()) {
            setImageResource(R.drawable.ic_default);
        } else {
            load(file, new RequestOptions().placeholder(R.drawable.bg_loading).error(R.drawable.ic_default).override(width, height).transform(new CenterCrop()), this.crossFadeFactory);
        }
    }

    /**
     * Loads with ic_default as the error image and no extra transformation.
     */
    public void setImageUri(File file) {
        loadImage(file, R.drawable.ic_default, null);
    }

    /**
     * Bypasses both memory and disk cache, so a file rewritten in place is read again; CenterCrop
     * runs first, then the optional transformation on the cropped image.
     */
    public void loadImage(File file, int defaultRes, Transformation transformation) {
        if (!isContextValid()) {
            setImageResource(R.drawable.ic_default);
            return;
        }
        Transformation[] transformations;
        if (transformation != null) {
            transformations = new Transformation[]{new CenterCrop(), transformation};
        } else {
            transformations = new Transformation[]{new CenterCrop()};
        }
        load(file, new RequestOptions().error(defaultRes).skipMemoryCache(true).dontAnimate().diskCacheStrategy(DiskCacheStrategy.NONE).transform(transformations), this.crossFadeFactory);
    }

    /**
     * False for a null context or a finishing Activity; isDestroyed exists only from API 17, so
     * older versions count any non-finishing Activity as valid. Non-Activity contexts count as
     * valid.
     */
    private boolean isContextValid() {
        if (getContext() == null) {
            return false;
        }
        if (getContext() instanceof Activity) {
            Activity activity = (Activity) getContext();
            if (activity.isFinishing()) {
                return false;
            }
            return Build.VERSION.SDK_INT >= 17 ? !activity.isDestroyed() : true;
        } else {
            return true;
        }
    }

    /**
     * Binds the Glide request to this view's context; a null transition loads without one.
     */
    private void load(Object source, RequestOptions options, DrawableTransitionOptions transitionOptions) {
        RequestBuilder<Drawable> requestBuilder = Glide.with(getContext()).load(source).apply(options);
        if (transitionOptions != null) {
            requestBuilder.transition(transitionOptions).into(this);
        } else {
            requestBuilder.into(this);
        }
    }

    /**
     * A drawing exception is printed instead of reaching the caller.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void invalidateDrawable(@NonNull Drawable drawable) {
        try {
            super.invalidateDrawable(drawable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
