/*
 * An ImageView that loads remote URLs and local files through Glide. Each public loader first
 * calls canLoadImages, which rejects a missing context or a finishing or destroyed Activity, and
 * falls back to a drawable in that case. Otherwise it builds RequestOptions with CenterCrop plus
 * an optional extra transformation and passes the model to loadModel, which adds the stored
 * transition. URL loads remember the last address in imageUrl, so asking for the same address
 * again is skipped. onDraw and invalidateDrawable catch drawing exceptions and send the remembered
 * URL back through showUrl.
 */
package com.evrodor.common.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.URLUtil;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.evrodor.common.glide.ImageTransform;
import com.evrodor.common.glide.UrlModel;
import com.evrodor.common.util.StringUtils;
import com.evrodor.yeemiao.R;

import java.io.File;

/**
 * 获取网络图片的 ImageView
 */
public class RemoteImageView extends ImageView {
    /**
     * Last URL handed to Glide. It is cleared when a non-network URL arrives, and it is read again
     * by the draw error handlers.
     */
    private String imageUrl;
    /**
     * 加载完成时的过渡效果
     */
    private DrawableTransitionOptions transitionOptions;

    public RemoteImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(attrs);
    }

    public RemoteImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs);
    }

    public RemoteImageView(Context context) {
        super(context);
        applyAttributes(null);
    }

    /**
     * 应用属性
     *
     * @param attrs 属性
     */
    protected void applyAttributes(AttributeSet attrs) {
        // Every constructor ends up here. attrs is not read, so each view starts with a 250 ms
        // cross-fade. setDrawableTransitionOptions can replace it, or set it to null to load with
        // no transition.
        transitionOptions = DrawableTransitionOptions.withCrossFade(250);
    }

    /**
     * 设置过渡效果
     *
     * @param options 过渡效果
     */
    public void setDrawableTransitionOptions(DrawableTransitionOptions options) {
        this.transitionOptions = options;
    }

    /**
     * 根据 url 加载图片
     *
     * @param url      url
     * @param errImage 错误图片
     */
    public void loadUrl(String url, final int errImage) {
        // Passes a new ImageTransform as the extra step. showUrl passes null and so gets
        // CenterCrop alone.
        loadUrlWithTransforms(url, errImage, new ImageTransform());
    }

    /**
     * 加载文件
     *
     * @param file     文件
     * @param errImage 错误图片
     */
    public void loadFile(File file, final int errImage) {
        loadFileWithTransforms(file, errImage, new ImageTransform());
    }

    /**
     * 设置图片的 uri
     *
     * @param imageUrl 图片 url
     */
    public void setImageUri(String imageUrl) {
        showUrl(imageUrl, R.drawable.kf);
    }

    /**
     * 展示 url
     *
     * @param url      url
     * @param errImage 错误图片
     */
    public void showUrl(String url, final int errImage) {
        loadUrlWithTransforms(url, errImage, null);
    }

    /**
     * 根据 url 加载图片
     *
     * @param url       url
     * @param errImage  图片加载错误
     * @param transform 转换
     */
    public void loadUrlWithTransforms(String url, final int errImage, Transformation transform) {
        // Checked first so that no Glide request starts for a finishing or destroyed Activity. An
        // errImage of 0 or less leaves the current image as it is.
        if (!canLoadImages()) {
            if (errImage > 0) {
                setImageResource(errImage);
            }
            return;
        }
        // URLUtil.isNetworkUrl accepts http and https addresses, and the literal text "null" is
        // also rejected. Any other input clears imageUrl, so a later call with the old address is
        // not skipped as a repeat.
        if (URLUtil.isNetworkUrl(url) && !"null".equals(url)) {
            // Same address as the last request: return without loading. Example: calling showUrl
            // twice with one https URL issues only one Glide request.
            if (imageUrl != null && imageUrl.equals(url)) {
                return;
            }
            if (StringUtils.isEmpty(url)) {
                if (errImage > 0) {
                    setImageResource(errImage);
                }
                return;
            }
            imageUrl = url;
            Transformation[] transformations;
            // The caller's transform is placed after CenterCrop in the array. With no transform, only
            // CenterCrop is used.
            transformations = transform != null ? new Transformation[]{new CenterCrop(), transform} : new Transformation[]{new CenterCrop()};
            RequestOptions placeholder = new RequestOptions();
            // On this path errImage is set only as the placeholder shown while loading, not as a
            // Glide error drawable.
            if (errImage > 0) {
                placeholder.placeholder(errImage);
            }
            placeholder.transform(transformations);
            // UrlModel wraps the address and is the model Glide loads.
            loadModel(new UrlModel(imageUrl), placeholder, transitionOptions);
        } else {
            imageUrl = null;
            if (errImage > 0) {
                setImageResource(errImage);
            }
        }
    }

    /**
     * 加载文件并调整大小
     *
     * @param file    文件
     * @param newSize 新尺寸
     * @param maxSize 最大尺寸
     */
    public void loadFileResized(File file, int newSize, int maxSize) {
        // If the context cannot load, a fixed drawable is shown. Otherwise override(newSize,
        // maxSize) asks Glide for that width and height before CenterCrop, e.g. override(200, 400)
        // targets 200×400 pixels.
        if (!canLoadImages()) {
            setImageResource(R.drawable.kf);
            return;
        }
        loadModel(file, new RequestOptions().placeholder(R.drawable.aq).error(R.drawable.kf).override(newSize, maxSize).transform(new CenterCrop())
                , transitionOptions);
    }

    /**
     * 设置图片 uri
     *
     * @param file 文件
     */
    public void setImageUri(File file) {
        loadFileWithTransforms(file, R.drawable.kf, null);
    }

    /**
     * 加载带转换的文件
     *
     * @param file      文件
     * @param errImage  错误图片
     * @param transform 转换
     */
    public void loadFileWithTransforms(File file, final int errImage, Transformation transform) {
        // A failed context check shows the fixed drawable, not errImage, unlike the URL path.
        if (!canLoadImages()) {
            setImageResource(R.drawable.kf);
            return;
        }
        Transformation[] transformations;
        transformations = transform != null ? new Transformation[]{new CenterCrop(), transform} : new Transformation[]{new CenterCrop()};
        // Memory and disk caching are both bypassed, so each call decodes the file again. This
        // picks up a file rewritten at the same path.
        loadModel(file, new RequestOptions().error(errImage).skipMemoryCache(true).dontAnimate().diskCacheStrategy(DiskCacheStrategy.NONE)
                .transform(transformations), transitionOptions);
    }

    /**
     * 是否可以加载图片
     *
     * @return boolean
     */
    private boolean canLoadImages() {
        Context context = getContext();
        if (context == null) {
            return false;
        }
        if (getContext() instanceof Activity) {
            Activity activity = (Activity) getContext();
            if (activity.isFinishing()) {
                return false;
            }
            // Activity.isDestroyed only exists from API 17, hence the version guard.
            if (Build.VERSION.SDK_INT >= 17) {
                if (activity.isDestroyed()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 根据请求加载模型
     *
     * @param model              模型
     * @param requestOptions     请求参数
     * @param transitionOptions1 过渡效果
     */
    private void loadModel(Object model, RequestOptions requestOptions, DrawableTransitionOptions transitionOptions1) {
        // Glide.with(getContext()) ties the request to that context's lifecycle. into(this)
        // replaces any earlier request aimed at this view.
        RequestBuilder<Drawable> requestBuilder = Glide.with(getContext())
                .load(model)
                .apply(requestOptions);
        if (transitionOptions1 != null) {
            requestBuilder.transition(transitionOptions1).into(this);
        } else {
            requestBuilder.into(this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // On failure, the remembered URL goes back through showUrl. If imageUrl is null, this
        // shows the fixed drawable. If it is set, the same-URL check returns without a new
        // request.
        try {
            super.onDraw(canvas);
        } catch (Exception e) {
            e.printStackTrace();
            showUrl(imageUrl, R.drawable.kf);
        }
    }

    @Override
    public void invalidateDrawable(@NonNull Drawable drawable) {
        try {
            // Same recovery as onDraw, for drawable invalidation callbacks.
            super.invalidateDrawable(drawable);
        } catch (Exception e) {
            e.printStackTrace();
            showUrl(imageUrl, R.drawable.kf);
        }
    }
}
