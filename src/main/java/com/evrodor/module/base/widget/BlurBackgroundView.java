/*
 * A view that shows a fixed theme background until it is measured. Once measured, it loads
 * backgroundUrl through Glide, sized to the view, center-cropped and blurred, and cross-fades the
 * result in as its own background. While such an image is shown, onDraw paints a translucent
 * overlay rectangle over it. A one-shot pre-draw listener starts the first load, because
 * loadBackground does nothing while the measured size is zero. Every load tracks a
 * BackgroundTarget tied to the URL it was made for, so late results for an older URL are dropped.
 * Recycled bitmaps, draw errors and failed loads all fall back to the theme background.
 */
package com.evrodor.module.base.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.evrodor.common.glide.BlurTransformation;
import com.evrodor.common.util.ImageUrlUtils;
import com.evrodor.yeemiao.R;

public class BlurBackgroundView extends View
        implements ViewTreeObserver.OnPreDrawListener {

    /**
     * Color painted over the blurred image in onDraw.
     */
    private Paint overlayPaint = new Paint();

    /**
     * Target of the request in flight or last finished. It is cleared before a new request so
     * Glide cancels the old one.
     */
    private BackgroundTarget loadTarget;

    /**
     * URL currently wanted. Targets compare their own URL against it before applying anything.
     */
    private String backgroundUrl;

    /**
     * True from the moment a blurred image is delivered until the next load starts or the load
     * fails. It turns the overlay on and tells onPreDraw whether a load is still needed.
     */
    private boolean hasBlurredImage;

    public BlurBackgroundView(Context context) {
        super(context);
        initView();
    }

    public BlurBackgroundView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BlurBackgroundView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public BlurBackgroundView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }


    private void initView() {
        overlayPaint.setColor(0x59bcdbff);
        // Loading needs a measured size, so the first pre-draw, which comes after layout, is where
        // a load set before measurement gets started.
        getViewTreeObserver().addOnPreDrawListener(this);
        setBackgroundResource(R.drawable.theme_top_background);
    }

    public void setBackgroundUrl(String url) {
        // Setting the same non-null URL again does not restart the load. Going from null to null
        // falls through and reapplies the theme background.
        if (backgroundUrl != null && backgroundUrl.equals(url)) {
            return;
        }
        backgroundUrl = url;
        loadBackground();
    }

    private void loadBackground() {
        // Returns before the view has been measured. onPreDraw calls this again at first draw.
        if (getMeasuredWidth() == 0 || getMeasuredHeight() == 0) {
            return;
        }
        // Cleared before the new request, so the overlay stays off until a fresh image arrives.
        hasBlurredImage = false;
        if (backgroundUrl == null) {
            // A null URL means no remote image, so only the theme background is shown.
            setBackgroundResource(R.drawable.theme_top_background);
            return;
        }
        // sized to the view, cropped and then blurred
        RequestOptions options = new RequestOptions().override(getMeasuredWidth(), getMeasuredHeight()).transform(new Transformation[]{new CenterCrop(), new BlurTransformation()});
        // Clearing the old target cancels its request, so it cannot replace the background after
        // the new one starts.
        if (loadTarget != null) {
            Glide.with(getContext()).clear(loadTarget);
        }
        loadTarget = new BackgroundTarget(backgroundUrl);
        // The URL goes through ImageUrlUtils.cropThumbnail with the measured size. The result is
        // cross-faded in over 200 ms.
        Glide.with(getContext()).load(ImageUrlUtils.cropThumbnail(backgroundUrl, getMeasuredWidth(), getMeasuredHeight())).apply(options).transition(DrawableTransitionOptions.withCrossFade(200)).into(loadTarget);
    }

    @Override
    public void draw(Canvas canvas) {
        try {
            Drawable b = getBackground();
            if (b instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) b).getBitmap();
                // Drawing a recycled bitmap throws, so the theme background is swapped in before
                // super.draw. Any other exception during drawing is swallowed and leads to the
                // same fallback.
                if (bitmap!=null&&bitmap.isRecycled()) {
                    setBackgroundResource(R.drawable.theme_top_background);
                }
            }
            super.draw(canvas);
        } catch (Exception e) {
            setBackgroundResource(R.drawable.theme_top_background);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // View.draw paints the background before calling onDraw, so this rectangle lies on top of
        // the blurred image.
        if (hasBlurredImage) {
            canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), overlayPaint);
        }
    }

    @Override
    public boolean onPreDraw() {
        // The listener removes itself on the first pre-draw. If the size is still zero then,
        // nothing loads until setBackgroundUrl is called with a different URL. Returning true lets
        // this frame draw.
        getViewTreeObserver().removeOnPreDrawListener(this);
        if (!hasBlurredImage) {
            loadBackground();
        }
        return true;
    }

    /**
     * Glide target that writes into this view's background. As a Transition.ViewAdapter, it lets
     * the cross-fade read the current background as its start drawable and set the blended result
     * through setDrawable.
     */
    private class BackgroundTarget extends SimpleTarget<Drawable> implements Transition.ViewAdapter {

        @Override
        public void setDrawable(Drawable placeholder) {
            setBackgroundDrawable(placeholder);
        }

        @Override
        @Nullable
        public Drawable getCurrentDrawable() {
            return getBackground();
        }

        /**
         * The {@link Animatable} currently being animated (Animatable drawables
         * do not start animating on their own by default).
         */
        private Animatable animatable;
        private String url;

        public BackgroundTarget(String url) {
            this.url = url;
        }

        @Override
        public View getView() {
            return null;
        }

        @Override
        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
            // Results for a URL that is no longer wanted are ignored.
            if (url != null && url.equals(backgroundUrl)) {
                hasBlurredImage = true;
                // When the transition is missing or returns false, the drawable is set directly.
                // Otherwise the transition has already set it, and only animation needs starting.
                if (transition == null || !transition.transition(resource, this)) {
                    setDrawable(resource);
                } else {
                    startAnimation(resource);
                }
            }
        }

        @Override
        public void onLoadFailed(@Nullable Drawable errorDrawable) {
            // A failure for the current URL reverts to the theme background and keeps the overlay
            // off.
            if (url != null && url.equals(backgroundUrl)) {
                hasBlurredImage = false;
                setBackgroundResource(R.drawable.theme_top_background);
            }
        }


        private void startAnimation(Drawable resource) {
            // The previous animation is stopped before the next one starts. A drawable that is not
            // Animatable clears the field.
            if (animatable != null) {
                animatable.stop();
            }
            if (resource instanceof Animatable) {
                animatable = (Animatable) resource;
                animatable.start();
            } else {
                animatable = null;
            }
        }
    }
}
