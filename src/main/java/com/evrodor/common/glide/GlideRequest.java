/*
 * Extends Glide's RequestBuilder with a generic subclass whose option, transformation, listener,
 * thumbnail and load overrides each forward to the superclass and cast the result back. This keeps
 * a chain such as load(...).centerCrop().placeholder(...) typed as GlideRequest instead of falling
 * back to RequestBuilder. The class holds no state of its own, so every setting lives in the
 * inherited builder. The usual order is to pick a model with a load overload, add options in any
 * order, and then hand the request to a target through inherited methods. getDownloadOnlyRequest
 * builds a new request with File as its transcode type, and clone copies the current one.
 */
package com.evrodor.common.glide;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

import java.io.File;
import java.net.URL;

/**
 * Typed wrapper over RequestBuilder: each method calls the same method on super and casts the
 * result back to GlideRequest, so chained calls keep the GlideRequest<TranscodeType> type.
 */
@SuppressWarnings({"unused", "deprecation"})
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
    /**
     * Copy constructor: the new request takes its state from other but may carry a different
     * transcode class, as getDownloadOnlyRequest does with File.
     */
    GlideRequest(@NonNull Class<TranscodeType> cls, @NonNull RequestBuilder<?> other) {
        // The superclass does all the copying, and nothing here reads other directly, so a field
        // declared in this class would not be carried across.
        super(cls, other);
    }

    // Package-private, so only code in com.evrodor.common.glide can create a fresh request, bound
    // to one Glide instance, one RequestManager, a Context, and the transcode class the request
    // produces.
    GlideRequest(@NonNull Glide glide, @NonNull RequestManager manager, @NonNull Class<TranscodeType> cls, @NonNull Context context) {
        super(glide, manager, cls, context);
    }

    // Unlike the other overrides, this one needs no cast, because the object is constructed
    // directly as GlideRequest<File>.
    @Override
    @NonNull
    @CheckResult
    protected GlideRequest<File> getDownloadOnlyRequest() {
        // Builds a File-typed request from this one and then applies the download-only options.
        // That order keeps the settings copied from this request unless they override them.
        return new GlideRequest<>(File.class, this).apply(DOWNLOAD_ONLY_OPTIONS);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> sizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float value) {
        // The unchecked cast holds as long as the superclass returns this object or a clone of it,
        // because clone keeps the runtime class GlideRequest. The same reasoning covers every cast
        // below. As a worked case, a value of 0.5 against a 400 by 300 target asks for a 200 by
        // 150 image.
        return (GlideRequest<TranscodeType>) super.sizeMultiplier(value);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> useUnlimitedSourceGeneratorsPool(boolean flag) {
        // Picks which of Glide's executor pools runs the source fetch for this request.
        return (GlideRequest<TranscodeType>) super.useUnlimitedSourceGeneratorsPool(flag);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> useAnimationPool(boolean flag) {
        return (GlideRequest<TranscodeType>) super.useAnimationPool(flag);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> onlyRetrieveFromCache(boolean flag) {
        // With true, a resource missing from the caches makes the load fail instead of being
        // fetched from its source.
        return (GlideRequest<TranscodeType>) super.onlyRetrieveFromCache(flag);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        // Governs only the disk cache; the memory cache is switched separately through
        // skipMemoryCache.
        return (GlideRequest<TranscodeType>) super.diskCacheStrategy(strategy);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> priority(@NonNull Priority priority) {
        // Orders this request against others waiting in the same queue.
        return (GlideRequest<TranscodeType>) super.priority(priority);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> placeholder(@Nullable Drawable drawable) {
        return (GlideRequest<TranscodeType>) super.placeholder(drawable);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> placeholder(@DrawableRes int id) {
        // The resource-id overload and the drawable overload set the same slot, the image shown
        // while the load runs.
        return (GlideRequest<TranscodeType>) super.placeholder(id);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> fallback(@Nullable Drawable drawable) {
        // Shown when the model passed to load is null, which differs from error, shown when a load
        // of a non-null model fails.
        return (GlideRequest<TranscodeType>) super.fallback(drawable);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> fallback(@DrawableRes int id) {
        return (GlideRequest<TranscodeType>) super.fallback(id);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> error(@Nullable Drawable drawable) {
        return (GlideRequest<TranscodeType>) super.error(drawable);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> error(@DrawableRes int id) {
        return (GlideRequest<TranscodeType>) super.error(id);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> theme(@Nullable Resources.Theme theme) {
        // Used when drawables given by resource id are resolved.
        return (GlideRequest<TranscodeType>) super.theme(theme);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> skipMemoryCache(boolean skip) {
        // Together with DiskCacheStrategy.NONE, this forces a load from the source every time.
        return (GlideRequest<TranscodeType>) super.skipMemoryCache(skip);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> override(int width, int height) {
        // Fixes the size in pixels instead of taking it from the target.
        return (GlideRequest<TranscodeType>) super.override(width, height);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> override(@IntRange(from = 0) int size) {
        // A single size sets both sides, so override(200) asks for the same 200 by 200 as
        // override(200, 200).
        return (GlideRequest<TranscodeType>) super.override(size);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> signature(@NonNull Key key) {
        // The key becomes part of the cache key, so changing it makes earlier cached entries miss.
        return (GlideRequest<TranscodeType>) super.signature(key);
    }

    @Override
    @NonNull
    @CheckResult
    public <Y> GlideRequest<TranscodeType> set(@NonNull Option<Y> option, @NonNull Y y) {
        // The shared Y ties the value type to the option, so a mismatched pair does not compile.
        return (GlideRequest<TranscodeType>) super.set(option, y);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> decode(@NonNull Class<?> clazz) {
        return (GlideRequest<TranscodeType>) super.decode(clazz);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> encodeFormat(@NonNull Bitmap.CompressFormat format) {
        // Format used when a transformed bitmap is written to the disk cache.
        return (GlideRequest<TranscodeType>) super.encodeFormat(format);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> encodeQuality(@IntRange(from = 0, to = 100) int value) {
        // The annotation limits value to 0 through 100, for example 90.
        return (GlideRequest<TranscodeType>) super.encodeQuality(value);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> frame(@IntRange(from = 0) long value) {
        // The annotation only requires a non-negative value.
        return (GlideRequest<TranscodeType>) super.frame(value);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> format(@NonNull DecodeFormat format) {
        // As a worked case, a 1000 by 1000 image takes 4,000,000 bytes at four bytes per pixel,
        // but 2,000,000 if decoded as RGB_565 at two.
        return (GlideRequest<TranscodeType>) super.format(format);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> disallowHardwareConfig() {
        // Keeps the decoded bitmap out of the hardware config, whose pixels cannot be read back
        // from the CPU.
        return (GlideRequest<TranscodeType>) super.disallowHardwareConfig();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> downsample(@NonNull DownsampleStrategy strategy) {
        // Decides how the source is scaled down toward the requested size while decoding.
        return (GlideRequest<TranscodeType>) super.downsample(strategy);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> timeout(@IntRange(from = 0) int value) {
        // The annotation only requires a non-negative value.
        return (GlideRequest<TranscodeType>) super.timeout(value);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> optionalCenterCrop() {
        // The optional variants skip resource types the transformation cannot handle, where the
        // required ones below insist on it.
        return (GlideRequest<TranscodeType>) super.optionalCenterCrop();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> centerCrop() {
        return (GlideRequest<TranscodeType>) super.centerCrop();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> optionalFitCenter() {
        return (GlideRequest<TranscodeType>) super.optionalFitCenter();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> fitCenter() {
        return (GlideRequest<TranscodeType>) super.fitCenter();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> optionalCenterInside() {
        return (GlideRequest<TranscodeType>) super.optionalCenterInside();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> centerInside() {
        return (GlideRequest<TranscodeType>) super.centerInside();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> optionalCircleCrop() {
        // Crops to a circle, as an optional transformation like the other optional variants.
        return (GlideRequest<TranscodeType>) super.optionalCircleCrop();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> circleCrop() {
        return (GlideRequest<TranscodeType>) super.circleCrop();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> transform(@NonNull Transformation<Bitmap> transformation) {
        return (GlideRequest<TranscodeType>) super.transform(transformation);
    }

    @Override
    @NonNull
    @CheckResult
    @SafeVarargs
    public final GlideRequest<TranscodeType> transform(@NonNull Transformation<Bitmap>... transformations) {
        // Java allows @SafeVarargs here only because the method is final, which is also why the
        // other varargs overrides below are final.
        return (GlideRequest<TranscodeType>) super.transform(transformations);
    }

    @Override
    @Deprecated
    @SafeVarargs
    @NonNull
    @CheckResult
    public final GlideRequest<TranscodeType> transforms(@NonNull Transformation<Bitmap>... transformations) {
        // Kept only as a deprecated override, and it passes the same arguments as the varargs
        // transform above.
        return (GlideRequest<TranscodeType>) super.transforms(transformations);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> optionalTransform(@NonNull Transformation<Bitmap> transformation) {
        return (GlideRequest<TranscodeType>) super.optionalTransform(transformation);
    }

    @Override
    @NonNull
    @CheckResult
    public <Y> GlideRequest<TranscodeType> optionalTransform(@NonNull Class<Y> clazz, @NonNull Transformation<Y> transformation) {
        // Y ties the resource class to a transformation of that same class.
        return (GlideRequest<TranscodeType>) super.optionalTransform(clazz, transformation);
    }

    @Override
    @NonNull
    @CheckResult
    public <Y> GlideRequest<TranscodeType> transform(@NonNull Class<Y> clazz, @NonNull Transformation<Y> transformation) {
        return (GlideRequest<TranscodeType>) super.transform(clazz, transformation);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> dontTransform() {
        // Drops the transformations set so far, including those added by centerCrop, fitCenter and
        // similar calls.
        return (GlideRequest<TranscodeType>) super.dontTransform();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> dontAnimate() {
        // Turns off the transition played when the image arrives.
        return (GlideRequest<TranscodeType>) super.dontAnimate();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> apply(@NonNull BaseRequestOptions<?> options) {
        // Values set in options replace the same values already on this request, so a setter
        // chained after apply wins over it.
        return (GlideRequest<TranscodeType>) super.apply(options);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> transition(@NonNull TransitionOptions<?, ? super TranscodeType> options) {
        // The transition type must accept TranscodeType, as the bound ? super TranscodeType
        // requires.
        return (GlideRequest<TranscodeType>) super.transition(options);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> listener(@Nullable RequestListener<TranscodeType> listener) {
        // listener replaces the listeners set so far, while addListener adds to them.
        return (GlideRequest<TranscodeType>) super.listener(listener);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> addListener(@Nullable RequestListener<TranscodeType> listener) {
        // Keeps the listeners already set and appends this one.
        return (GlideRequest<TranscodeType>) super.addListener(listener);
    }

    @Override
    @NonNull
    public GlideRequest<TranscodeType> error(@Nullable RequestBuilder<TranscodeType> builder) {
        // The given request starts only when this one fails, and it must produce the same
        // TranscodeType.
        return (GlideRequest<TranscodeType>) super.error(builder);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> thumbnail(@Nullable RequestBuilder<TranscodeType> builder) {
        // The thumbnail request runs alongside the full one, and its result shows until the full
        // result replaces it.
        return (GlideRequest<TranscodeType>) super.thumbnail(builder);
    }

    @Override
    @SafeVarargs
    @NonNull
    @CheckResult
    public final GlideRequest<TranscodeType> thumbnail(@Nullable RequestBuilder<TranscodeType>... builders) {
        // Accepts several thumbnail requests at once, and the method must be final for
        // @SafeVarargs.
        return (GlideRequest<TranscodeType>) super.thumbnail(builders);
    }

    /**
     * Thumbnail as a fraction of the full request's size; the argument has no declared range.
     */
    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> thumbnail(float sizeMultiplier) {
        // As a worked case, 0.25 against a 400 by 400 full request loads a 100 by 100 thumbnail.
        return (GlideRequest<TranscodeType>) super.thumbnail(sizeMultiplier);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> load(@Nullable Object o) {
        // The model type is left open here and is matched against Glide's registered model
        // loaders.
        return (GlideRequest<TranscodeType>) super.load(o);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> load(@Nullable Bitmap bitmap) {
        return (GlideRequest<TranscodeType>) super.load(bitmap);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> load(@Nullable Drawable drawable) {
        // The drawable goes in as the load model, not as a placeholder.
        return (GlideRequest<TranscodeType>) super.load(drawable);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> load(@Nullable String string) {
        // The string is the load model, commonly a URL or a file path.
        return (GlideRequest<TranscodeType>) super.load(string);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> load(@Nullable Uri uri) {
        return (GlideRequest<TranscodeType>) super.load(uri);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> load(@Nullable File file) {
        return (GlideRequest<TranscodeType>) super.load(file);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> load(@RawRes @DrawableRes @Nullable Integer id) {
        // The annotations accept either a raw or a drawable resource id.
        return (GlideRequest<TranscodeType>) super.load(id);
    }

    @Override
    @Deprecated
    @CheckResult
    public GlideRequest<TranscodeType> load(@Nullable URL url) {
        // Deprecated in favour of the other load overloads, and unlike them it does not carry
        // @NonNull.
        return (GlideRequest<TranscodeType>) super.load(url);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> load(@Nullable byte[] bytes) {
        // The byte array itself is the load model, to be decoded as image data.
        return (GlideRequest<TranscodeType>) super.load(bytes);
    }

    @Override
    @CheckResult
    public GlideRequest<TranscodeType> clone() {
        // Returns a separate copy, so variants can branch from one shared base request without
        // changing it.
        return (GlideRequest<TranscodeType>) super.clone();
    }
}
