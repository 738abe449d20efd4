/*
 * Builds Glide request options that keep their own subclass type through every chained call, so a
 * chain such as centerCropTransform().placeholder(id) can be written without casts. Static
 * factories start from a new instance and apply one setting. The transform and no-animation
 * factories instead return one lazily built instance per kind, stored in static fields and
 * switched to auto-clone mode so the shared object is not changed by later calls. The instance
 * methods each delegate to the RequestOptions method of the same name and cast its result back to
 * this class.
 */
package com.evrodor.common.glide;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * 请求选项：静态工厂方法与返回本类型的链式方法
 */
@SuppressWarnings("deprecation")
public final class GlideRequestOptions extends RequestOptions implements Cloneable {
    /**
     * Shared, lazily built instances used only by their matching static factory; each is null
     * until that factory's first call and is not reassigned afterwards.
     */
    private static GlideRequestOptions noTransformOptions;
    private static GlideRequestOptions circleCropOptions;
    private static GlideRequestOptions centerCropOptions;
    private static GlideRequestOptions fitCenterOptions;
    private static GlideRequestOptions centerInsideOptions;
    private static GlideRequestOptions noAnimationOptions;

    /**
     * @see RequestOptions#sizeMultiplierOf(float)
     */
    @NonNull
    @CheckResult
    public static GlideRequestOptions sizeMultiplierOf(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        // Each plain factory creates a new object, so callers may keep modifying the result
        // without affecting any other request; for example, 0.5 asks Glide to load at half the
        // target size, so a 400x300 view is loaded at 200x150.
        return new GlideRequestOptions().sizeMultiplier(sizeMultiplier);
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions diskCacheStrategyOf(@NonNull DiskCacheStrategy strategy) {
        // Same pattern as sizeMultiplierOf: a new instance with just the disk cache strategy set.
        return new GlideRequestOptions().diskCacheStrategy(strategy);
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions priorityOf(@NonNull Priority priority) {
        return new GlideRequestOptions().priority(priority);
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions placeholderOf(@Nullable Drawable drawable) {
        // A null drawable is accepted, matching the instance method it delegates to.
        return new GlideRequestOptions().placeholder(drawable);
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions placeholderOf(@DrawableRes int resourceId) {
        return new GlideRequestOptions().placeholder(resourceId);
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions errorOf(@Nullable Drawable drawable) {
        return new GlideRequestOptions().error(drawable);
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions errorOf(@DrawableRes int resourceId) {
        // Resource ids and drawables are separate overloads, so an int here is always treated as a
        // drawable resource id, never as a colour or size.
        return new GlideRequestOptions().error(resourceId);
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions skipMemoryCacheOf(boolean skip) {
        return new GlideRequestOptions().skipMemoryCache(skip);
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions overrideOf(@IntRange(from = 0) int width, @IntRange(from = 0) int height) {
        // Width and height are passed straight through in the order given.
        return new GlideRequestOptions().override(width, height);
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions overrideOf(@IntRange(from = 0) int size) {
        // Single-size overload; in Glide this is the same as passing the value for both width and
        // height, so overrideOf(200) requests 200x200.
        return new GlideRequestOptions().override(size);
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions signatureOf(@NonNull Key key) {
        // The key becomes part of the cache key, so changing it makes Glide treat the load as a
        // different entry.
        return new GlideRequestOptions().signature(key);
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions bitmapTransform(@NonNull Transformation<Bitmap> transformation) {
        // Applies the transformation through transform(Transformation), which replaces any earlier
        // transformation on this new instance.
        return new GlideRequestOptions().transform(transformation);
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions centerCropTransform() {
        if (centerCropOptions == null) {
            // The call order matters: the crop is applied before autoClone, so the shared instance
            // already carries the crop when it is stored.
            centerCropOptions = new GlideRequestOptions().centerCrop().autoClone();
        }
        // Because the stored instance is in auto-clone mode, chaining further options onto the
        // returned object works on a copy, leaving this cached value as it was.
        return centerCropOptions;
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions centerInsideTransform() {
        // Cached the same way as centerCropTransform: built once on first use, then reused for every
        // later call.
        if (centerInsideOptions == null) {
            centerInsideOptions = new GlideRequestOptions().centerInside().autoClone();
        }
        return centerInsideOptions;
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions fitCenterTransform() {
        // Cached the same way as centerCropTransform: built once on first use, then reused for every
        // later call.
        if (fitCenterOptions == null) {
            fitCenterOptions = new GlideRequestOptions().fitCenter().autoClone();
        }
        return fitCenterOptions;
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions circleCropTransform() {
        // Cached the same way as centerCropTransform: built once on first use, then reused for every
        // later call.
        if (circleCropOptions == null) {
            // Follows the same order as centerCropTransform, with circleCrop applied before
            // autoClone.
            circleCropOptions = new GlideRequestOptions().circleCrop().autoClone();
        }
        return circleCropOptions;
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions noTransformation() {
        // Cached the same way as centerCropTransform: built once on first use, then reused for every
        // later call.
        if (noTransformOptions == null) {
            // dontTransform clears transformations, so this shared value is useful for undoing a
            // default transform applied elsewhere.
            noTransformOptions = new GlideRequestOptions().dontTransform().autoClone();
        }
        return noTransformOptions;
    }

    @NonNull
    @CheckResult
    public static <T> GlideRequestOptions option(@NonNull Option<T> option, @NonNull T value) {
        // The type parameter ties the value to the option's declared type, so passing a value of
        // the wrong type fails at compile time.
        return new GlideRequestOptions().set(option, value);
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions decodeTypeOf(@NonNull Class<?> clazz) {
        return new GlideRequestOptions().decode(clazz);
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions formatOf(@NonNull DecodeFormat format) {
        return new GlideRequestOptions().format(format);
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions frameOf(@IntRange(from = 0) long frameTimeMicros) {
        // The time is in microseconds, so picking the frame at one second of a video takes
        // 1_000_000.
        return new GlideRequestOptions().frame(frameTimeMicros);
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions downsampleOf(@NonNull DownsampleStrategy strategy) {
        return new GlideRequestOptions().downsample(strategy);
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions timeoutOf(@IntRange(from = 0) int value) {
        // Glide reads this value in milliseconds.
        return new GlideRequestOptions().timeout(value);
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions encodeQualityOf(@IntRange(from = 0, to = 100) int value) {
        // The value must stay within the 0 to 100 range marked on the parameter.
        return new GlideRequestOptions().encodeQuality(value);
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions encodeFormatOf(@NonNull Bitmap.CompressFormat format) {
        return new GlideRequestOptions().encodeFormat(format);
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions noAnimation() {
        // Cached the same way as centerCropTransform: built once on first use, then reused for every
        // later call.
        if (noAnimationOptions == null) {
            // Cached like the transform presets, with dontAnimate applied before autoClone.
            noAnimationOptions = new GlideRequestOptions().dontAnimate().autoClone();
        }
        return noAnimationOptions;
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions sizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float value) {
        // The superclass returns the object typed as RequestOptions; the cast holds because the
        // result is this object, or a clone of it in auto-clone mode, and Object.clone keeps the
        // runtime class. Each override below follows this pattern.
        return (GlideRequestOptions) super.sizeMultiplier(value);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions useUnlimitedSourceGeneratorsPool(boolean flag) {
        return (GlideRequestOptions) super.useUnlimitedSourceGeneratorsPool(flag);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions useAnimationPool(boolean flag) {
        return (GlideRequestOptions) super.useAnimationPool(flag);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions onlyRetrieveFromCache(boolean flag) {
        // With the flag set, a load that finds nothing in the caches fails instead of fetching
        // from the source.
        return (GlideRequestOptions) super.onlyRetrieveFromCache(flag);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        return (GlideRequestOptions) super.diskCacheStrategy(strategy);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions priority(@NonNull Priority priority) {
        return (GlideRequestOptions) super.priority(priority);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions placeholder(@Nullable Drawable drawable) {
        return (GlideRequestOptions) super.placeholder(drawable);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions placeholder(@DrawableRes int id) {
        return (GlideRequestOptions) super.placeholder(id);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions fallback(@Nullable Drawable drawable) {
        // Glide shows the fallback drawable when the requested model is null, as distinct from the
        // error drawable shown after a failed load.
        return (GlideRequestOptions) super.fallback(drawable);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions fallback(@DrawableRes int id) {
        return (GlideRequestOptions) super.fallback(id);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions error(@Nullable Drawable drawable) {
        return (GlideRequestOptions) super.error(drawable);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions error(@DrawableRes int id) {
        return (GlideRequestOptions) super.error(id);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions theme(@Nullable Resources.Theme theme) {
        // The theme is used when resolving drawable resource ids, such as those passed to
        // placeholder(int) or error(int).
        return (GlideRequestOptions) super.theme(theme);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions skipMemoryCache(boolean skip) {
        return (GlideRequestOptions) super.skipMemoryCache(skip);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions override(int width, int height) {
        return (GlideRequestOptions) super.override(width, height);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions override(@IntRange(from = 0) int size) {
        return (GlideRequestOptions) super.override(size);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions signature(@NonNull Key key) {
        return (GlideRequestOptions) super.signature(key);
    }

    @Override
    @NonNull
    @CheckResult
    public <Y> GlideRequestOptions set(@NonNull Option<Y> option, @NonNull Y y) {
        // The generic parameter Y keeps the value's type tied to the option, as in the static
        // option factory.
        return (GlideRequestOptions) super.set(option, y);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions decode(@NonNull Class<?> clazz) {
        return (GlideRequestOptions) super.decode(clazz);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions encodeFormat(@NonNull Bitmap.CompressFormat format) {
        return (GlideRequestOptions) super.encodeFormat(format);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions encodeQuality(@IntRange(from = 0, to = 100) int value) {
        return (GlideRequestOptions) super.encodeQuality(value);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions frame(@IntRange(from = 0) long value) {
        return (GlideRequestOptions) super.frame(value);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions format(@NonNull DecodeFormat format) {
        return (GlideRequestOptions) super.format(format);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions disallowHardwareConfig() {
        // Keeps decoded bitmaps out of the hardware config, which matters when the pixels must be
        // read or drawn in software.
        return (GlideRequestOptions) super.disallowHardwareConfig();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions downsample(@NonNull DownsampleStrategy strategy) {
        return (GlideRequestOptions) super.downsample(strategy);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions timeout(@IntRange(from = 0) int value) {
        return (GlideRequestOptions) super.timeout(value);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions optionalCenterCrop() {
        // The optional variant skips resource types that have no matching transformation rather
        // than failing; centerCrop below is the strict form.
        return (GlideRequestOptions) super.optionalCenterCrop();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions centerCrop() {
        return (GlideRequestOptions) super.centerCrop();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions optionalFitCenter() {
        return (GlideRequestOptions) super.optionalFitCenter();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions fitCenter() {
        return (GlideRequestOptions) super.fitCenter();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions optionalCenterInside() {
        return (GlideRequestOptions) super.optionalCenterInside();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions centerInside() {
        return (GlideRequestOptions) super.centerInside();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions optionalCircleCrop() {
        return (GlideRequestOptions) super.optionalCircleCrop();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions circleCrop() {
        return (GlideRequestOptions) super.circleCrop();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions transform(@NonNull Transformation<Bitmap> transformation) {
        // A single transformation replaces any set earlier; use the varargs overload to combine
        // several.
        return (GlideRequestOptions) super.transform(transformation);
    }

    @Override
    @NonNull
    @CheckResult
    @SafeVarargs
    public final GlideRequestOptions transform(@NonNull Transformation<Bitmap>... transformations) {
        // Java only allows @SafeVarargs on methods that cannot be overridden, which is why this
        // method and transforms below are declared final.
        return (GlideRequestOptions) super.transform(transformations);
    }

    @Override
    @Deprecated
    @SafeVarargs
    @NonNull
    @CheckResult
    public final GlideRequestOptions transforms(@NonNull Transformation<Bitmap>... transformations) {
        // Kept for the deprecated superclass method; the class-level deprecation suppression
        // covers this override.
        return (GlideRequestOptions) super.transforms(transformations);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions optionalTransform(@NonNull Transformation<Bitmap> transformation) {
        return (GlideRequestOptions) super.optionalTransform(transformation);
    }

    @Override
    @NonNull
    @CheckResult
    public <Y> GlideRequestOptions optionalTransform(@NonNull Class<Y> clazz, @NonNull Transformation<Y> transformation) {
        // The class argument chooses which decoded resource type the transformation applies to,
        // and the optional form leaves other types untransformed.
        return (GlideRequestOptions) super.optionalTransform(clazz, transformation);
    }

    @Override
    @NonNull
    @CheckResult
    public <Y> GlideRequestOptions transform(@NonNull Class<Y> clazz, @NonNull Transformation<Y> transformation) {
        return (GlideRequestOptions) super.transform(clazz, transformation);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions dontTransform() {
        // Removes any transformation already on this instance, including one from a preset such as
        // fitCenterTransform.
        return (GlideRequestOptions) super.dontTransform();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions dontAnimate() {
        return (GlideRequestOptions) super.dontAnimate();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequestOptions apply(@NonNull BaseRequestOptions<?> options) {
        // Copies the settings of the given options onto this object, so values set in the argument
        // win over those already here.
        return (GlideRequestOptions) super.apply(options);
    }

    @Override
    @NonNull
    public GlideRequestOptions lock() {
        // After locking, Glide rejects further changes to this object; call clone first to get an
        // editable copy.
        return (GlideRequestOptions) super.lock();
    }

    @Override
    @NonNull
    public GlideRequestOptions autoClone() {
        // Used by every cached preset above, so changes made on those shared values land on a
        // clone instead of the stored object.
        return (GlideRequestOptions) super.autoClone();
    }

    @Override
    @CheckResult
    public GlideRequestOptions clone() {
        // Returns a copy of this object that can be changed freely, and the cast holds for the
        // same runtime-class reason as the other overrides.
        return (GlideRequestOptions) super.clone();
    }
}
