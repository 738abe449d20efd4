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

import com.bumptech.glide.load.d.a.n;
import com.bumptech.glide.load.m;

/**
 * 请求选项：静态工厂方法与返回本类型的链式方法
 */
public final class GlideRequestOptions extends com.bumptech.glide.g.h implements Cloneable {
    private static GlideRequestOptions noTransformOptions;
    private static GlideRequestOptions circleCropOptions;
    private static GlideRequestOptions centerCropOptions;
    private static GlideRequestOptions fitCenterOptions;
    private static GlideRequestOptions centerInsideOptions;
    private static GlideRequestOptions noAnimationOptions;

    /**
     * @see com.bumptech.glide.g.h#b(float)
     */
    @NonNull
    @CheckResult
    public static GlideRequestOptions sizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        // Each static factory starts from a fresh instance, so options set here never leak into
        // other requests or into the cached shared instances.
        return new GlideRequestOptions().sizeMultiplier2(sizeMultiplier);
    }

    /**
     * @see com.bumptech.glide.g.h#a(com.bumptech.glide.load.b.j)
     */
    @NonNull
    @CheckResult
    public static GlideRequestOptions diskCacheStrategy(@NonNull com.bumptech.glide.load.b.j strategy) {
        return new GlideRequestOptions().diskCacheStrategy2(strategy);
    }

    /**
     * @see com.bumptech.glide.g.h#a(com.bumptech.glide.l)
     */
    @NonNull
    @CheckResult
    public static GlideRequestOptions priority(@NonNull com.bumptech.glide.l priority) {
        return new GlideRequestOptions().priority2(priority);
    }

    /**
     * @see com.bumptech.glide.g.h#c(android.graphics.drawable.Drawable)
     */
    @NonNull
    @CheckResult
    public static GlideRequestOptions placeholder(@Nullable Drawable drawable) {
        return new GlideRequestOptions().placeholder2(drawable);
    }

    /**
     * @see com.bumptech.glide.g.h#a(int)
     */
    @NonNull
    @CheckResult
    public static GlideRequestOptions placeholder(@DrawableRes int resourceId) {
        return new GlideRequestOptions().placeholder2(resourceId);
    }

    /**
     * @see com.bumptech.glide.g.h#e(android.graphics.drawable.Drawable)
     */
    @NonNull
    @CheckResult
    public static GlideRequestOptions fallback(@Nullable Drawable drawable) {
        return new GlideRequestOptions().error(drawable);
    }

    /**
     * @see com.bumptech.glide.g.h#c(int)
     */
    @NonNull
    @CheckResult
    public static GlideRequestOptions error(@DrawableRes int resourceId) {
        return new GlideRequestOptions().error2(resourceId);
    }

    /**
     * @see com.bumptech.glide.g.h#d(boolean)
     */
    @NonNull
    @CheckResult
    public static GlideRequestOptions skipMemoryCache(boolean skip) {
        return new GlideRequestOptions().skipMemoryCache2(skip);
    }

    /**
     * @see com.bumptech.glide.g.h#e(int, int)
     */
    @NonNull
    @CheckResult
    public static GlideRequestOptions override(@IntRange(from = 0) int width, @IntRange(from = 0) int height) {
        return new GlideRequestOptions().override2(width, height);
    }

    /**
     * @see com.bumptech.glide.g.h#d(int)
     */
    @NonNull
    @CheckResult
    public static GlideRequestOptions override(@IntRange(from = 0) int size) {
        return new GlideRequestOptions().override2(size);
    }

    /**
     * @see com.bumptech.glide.g.h#a(com.bumptech.glide.load.g)
     */
    @NonNull
    @CheckResult
    public static GlideRequestOptions encoder(@NonNull com.bumptech.glide.load.g encoder) {
        return new GlideRequestOptions().encoder2(encoder);
    }

    /**
     * @see com.bumptech.glide.g.h#a(com.bumptech.glide.load.m)
     */
    @NonNull
    @CheckResult
    public static GlideRequestOptions transformOf(@NonNull m<Bitmap> transformation) {
        // The name differs from the instance method transform, so a static call and a chained call
        // cannot be confused at the call site.
        return new GlideRequestOptions().transform(transformation);
    }

    /**
     * @see com.bumptech.glide.g.h#m()
     */
    @NonNull
    @CheckResult
    public static GlideRequestOptions centerCropOptions() {
        // Built on first call and then shared by every caller for the rest of the process, so the
        // returned object is the same instance each time and callers must not treat it as their
        // own private copy.
        if (centerCropOptions == null) {
            // The call order matters: the crop is applied before autoLock, so the shared instance
            // already carries the crop when it is stored.
            centerCropOptions = new GlideRequestOptions().centerCrop().autoLock();
        }
        return centerCropOptions;
    }

    /**
     * @see com.bumptech.glide.g.h#o()
     */
    @NonNull
    @CheckResult
    public static GlideRequestOptions centerInsideOptions() {
        // Cached the same way as centerCropOptions: built once on first use, then reused for every
        // later call.
        if (centerInsideOptions == null) {
            centerInsideOptions = new GlideRequestOptions().centerInside().autoLock();
        }
        return centerInsideOptions;
    }

    /**
     * @see com.bumptech.glide.g.h#k()
     */
    @NonNull
    @CheckResult
    public static GlideRequestOptions fitCenterOptions() {
        // Cached the same way as centerCropOptions: built once on first use, then reused for every
        // later call.
        if (fitCenterOptions == null) {
            fitCenterOptions = new GlideRequestOptions().fitCenter().autoLock();
        }
        return fitCenterOptions;
    }

    /**
     * @see com.bumptech.glide.g.h#q()
     */
    @NonNull
    @CheckResult
    public static GlideRequestOptions circleCropOptions() {
        // Cached the same way as centerCropOptions: built once on first use, then reused for every
        // later call.
        if (circleCropOptions == null) {
            circleCropOptions = new GlideRequestOptions().circleCrop().autoLock();
        }
        return circleCropOptions;
    }

    /**
     * @see com.bumptech.glide.g.h#r()
     */
    @NonNull
    @CheckResult
    public static GlideRequestOptions noTransformOptions() {
        // Cached the same way as centerCropOptions: built once on first use, then reused for every
        // later call.
        if (noTransformOptions == null) {
            noTransformOptions = new GlideRequestOptions().noTransform().autoLock();
        }
        return noTransformOptions;
    }

    /**
     * @see com.bumptech.glide.g.h#a(com.bumptech.glide.load.i, Object)
     */
    @NonNull
    @CheckResult
    public static <T> GlideRequestOptions set(
            @NonNull com.bumptech.glide.load.i<T> option,
            @NonNull T value) {
        return new GlideRequestOptions().set2(option, value);
    }

    /**
     * @see com.bumptech.glide.g.h#a(Class)
     */
    @NonNull
    @CheckResult
    public static GlideRequestOptions decode(@NonNull Class<?> clazz) {
        return new GlideRequestOptions().decode2(clazz);
    }

    /**
     * @see com.bumptech.glide.g.h#a(com.bumptech.glide.load.b_2)
     */
    @NonNull
    @CheckResult
    public static GlideRequestOptions format(@NonNull com.bumptech.glide.load.b_2 format) {
        return new GlideRequestOptions().format2(format);
    }

    /**
     * @see com.bumptech.glide.g.h#a(long)
     */
    @NonNull
    @CheckResult
    public static GlideRequestOptions frame(@IntRange(from = 0) long frameTimeMicros) {
        return new GlideRequestOptions().frame2(frameTimeMicros);
    }

    /**
     * @see com.bumptech.glide.g.h#a(com.bumptech.glide.load.d.a.n)
     */
    @NonNull
    @CheckResult
    public static GlideRequestOptions downsample(@NonNull n strategy) {
        return new GlideRequestOptions().downsample2(strategy);
    }

    /**
     * @see com.bumptech.glide.g.h#f(int)
     */
    @NonNull
    @CheckResult
    public static GlideRequestOptions timeout(@IntRange(from = 0) int value) {
        return new GlideRequestOptions().timeout2(value);
    }

    /**
     * @see com.bumptech.glide.g.h#e(int)
     */
    @NonNull
    @CheckResult
    public static GlideRequestOptions encodeQuality(@IntRange(from = 0, to = 100) int value) {
        return new GlideRequestOptions().encodeQuality2(value);
    }

    /**
     * @see com.bumptech.glide.g.h#a(Bitmap.CompressFormat)
     */
    @NonNull
    @CheckResult
    public static GlideRequestOptions encodeFormat(@NonNull Bitmap.CompressFormat format) {
        return new GlideRequestOptions().encodeFormat2(format);
    }

    /**
     * @see com.bumptech.glide.g.h#s()
     */
    @NonNull
    @CheckResult
    public static GlideRequestOptions noAnimationOptions() {
        // Cached the same way as centerCropOptions: built once on first use, then reused for every
        // later call.
        if (noAnimationOptions == null) {
            noAnimationOptions = new GlideRequestOptions().noAnimation().autoLock();
        }
        return noAnimationOptions;
    }

    /**
     * @see com.bumptech.glide.g.h#b(float)
     */
    @NonNull
    @CheckResult
    public GlideRequestOptions sizeMultiplier2(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        // Every chained method casts the superclass result back to this type so chaining keeps
        // this class's methods; the cast throws ClassCastException if the superclass ever returns
        // an object of another type.
        return (GlideRequestOptions) super.b(sizeMultiplier);
    }

    /**
     * @see com.bumptech.glide.g.h#a(boolean)
     */
    @NonNull
    @CheckResult
    public GlideRequestOptions onlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
        return (GlideRequestOptions) super.a(onlyRetrieveFromCache);
    }

    /**
     * @see com.bumptech.glide.g.h#b(boolean)
     */
    @NonNull
    @CheckResult
    public GlideRequestOptions useUnlimitedSourceGeneratorsPool(boolean flag) {
        return (GlideRequestOptions) super.b(flag);
    }

    /**
     * @see com.bumptech.glide.g.h#c(boolean)
     */
    @NonNull
    @CheckResult
    public GlideRequestOptions useAnimationPool(boolean flag) {
        return (GlideRequestOptions) super.c(flag);
    }

    /**
     * @see com.bumptech.glide.g.h#a(com.bumptech.glide.load.b.j)
     */
    @NonNull
    @CheckResult
    public GlideRequestOptions diskCacheStrategy2(@NonNull com.bumptech.glide.load.b.j strategy) {
        return (GlideRequestOptions) super.a(strategy);
    }

    /**
     * @see com.bumptech.glide.g.h#a(com.bumptech.glide.l)
     */
    @NonNull
    @CheckResult
    public GlideRequestOptions priority2(@NonNull com.bumptech.glide.l priority) {
        return (GlideRequestOptions) super.a(priority);
    }

    /**
     * @see com.bumptech.glide.g.h#c(android.graphics.drawable.Drawable)
     */
    @NonNull
    @CheckResult
    public GlideRequestOptions placeholder2(@Nullable Drawable drawable) {
        return (GlideRequestOptions) super.c(drawable);
    }

    /**
     * @see com.bumptech.glide.g.h#a(int)
     */
    @NonNull
    @CheckResult
    public GlideRequestOptions placeholder2(@DrawableRes int resourceId) {
        return (GlideRequestOptions) super.a(resourceId);
    }

    /**
     * @see com.bumptech.glide.g.h#d(android.graphics.drawable.Drawable)
     */
    @NonNull
    @CheckResult
    public GlideRequestOptions fallback2(@Nullable Drawable drawable) {
        return (GlideRequestOptions) super.d(drawable);
    }

    /**
     * @see com.bumptech.glide.g.h#b(int)
     */
    @NonNull
    @CheckResult
    public GlideRequestOptions fallback(@DrawableRes int resourceId) {
        return (GlideRequestOptions) super.b(resourceId);
    }

    /**
     * @see com.bumptech.glide.g.h#e(android.graphics.drawable.Drawable)
     */
    @NonNull
    @CheckResult
    public GlideRequestOptions error(@Nullable Drawable drawable) {
        return (GlideRequestOptions) super.e(drawable);
    }

    /**
     * @see com.bumptech.glide.g.h#c(int)
     */
    @NonNull
    @CheckResult
    public GlideRequestOptions error2(@DrawableRes int resourceId) {
        return (GlideRequestOptions) super.c(resourceId);
    }

    /**
     * @see com.bumptech.glide.g.h#a(Resources.Theme)
     */
    @NonNull
    @CheckResult
    public GlideRequestOptions theme(@Nullable Resources.Theme theme) {
        return (GlideRequestOptions) super.a(theme);
    }

    /**
     * @see com.bumptech.glide.g.h#d(boolean)
     */
    @NonNull
    @CheckResult
    public GlideRequestOptions skipMemoryCache2(boolean skip) {
        return (GlideRequestOptions) super.d(skip);
    }

    /**
     * @see com.bumptech.glide.g.h#e(int, int)
     */
    @NonNull
    @CheckResult
    public GlideRequestOptions override2(int width, int height) {
        // Unlike the static override factory, this method carries no IntRange annotation, so lint
        // does not flag negative sizes passed here.
        return (GlideRequestOptions) super.e(width, height);
    }

    /**
     * @see com.bumptech.glide.g.h#d(int)
     */
    @NonNull
    @CheckResult
    public GlideRequestOptions override2(int size) {
        return (GlideRequestOptions) super.d(size);
    }

    /**
     * @see com.bumptech.glide.g.h#a(com.bumptech.glide.load.g)
     */
    @NonNull
    @CheckResult
    public GlideRequestOptions encoder2(@NonNull com.bumptech.glide.load.g encoder) {
        return (GlideRequestOptions) super.a(encoder);
    }

    /**
     * @see com.bumptech.glide.g.h#e()
     */
    @CheckResult
    public GlideRequestOptions cloneOptions() {
        // Both cloneOptions and clone route through the same superclass method, so the two always
        // produce the same kind of copy.
        return (GlideRequestOptions) super.e();
    }

    /**
     * @see com.bumptech.glide.g.h#a(com.bumptech.glide.load.i, Object)
     */
    @NonNull
    @CheckResult
    public <Y> GlideRequestOptions set2(
            @NonNull com.bumptech.glide.load.i<Y> option,
            @NonNull Y value) {
        return (GlideRequestOptions) super.a(option, value);
    }

    /**
     * @see com.bumptech.glide.g.h#a(Class)
     */
    @NonNull
    @CheckResult
    public GlideRequestOptions decode2(@NonNull Class<?> clazz) {
        return (GlideRequestOptions) super.a(clazz);
    }

    /**
     * @see com.bumptech.glide.g.h#a(Bitmap.CompressFormat)
     */
    @NonNull
    @CheckResult
    public GlideRequestOptions encodeFormat2(@NonNull Bitmap.CompressFormat format) {
        return (GlideRequestOptions) super.a(format);
    }

    /**
     * @see com.bumptech.glide.g.h#e(int)
     */
    @NonNull
    @CheckResult
    public GlideRequestOptions encodeQuality2(@IntRange(from = 0, to = 100) int value) {
        return (GlideRequestOptions) super.e(value);
    }

    /**
     * @see com.bumptech.glide.g.h#a(long)
     */
    @NonNull
    @CheckResult
    public GlideRequestOptions frame2(@IntRange(from = 0) long frameTimeMicros) {
        return (GlideRequestOptions) super.a(frameTimeMicros);
    }

    /**
     * @see com.bumptech.glide.g.h#a(com.bumptech.glide.load.b_2)
     */
    @NonNull
    @CheckResult
    public GlideRequestOptions format2(@NonNull com.bumptech.glide.load.b_2 format) {
        return (GlideRequestOptions) super.a(format);
    }

    /**
     * @see com.bumptech.glide.g.h#i()
     */
    @NonNull
    @CheckResult
    public GlideRequestOptions dontAnimate() {
        return (GlideRequestOptions) super.i();
    }

    /**
     * @see com.bumptech.glide.g.h#a(com.bumptech.glide.load.d.a.n)
     */
    @NonNull
    @CheckResult
    public GlideRequestOptions downsample2(@NonNull n strategy) {
        return (GlideRequestOptions) super.a(strategy);
    }

    /**
     * @see com.bumptech.glide.g.h#f(int)
     */
    @NonNull
    @CheckResult
    public GlideRequestOptions timeout2(@IntRange(from = 0) int value) {
        return (GlideRequestOptions) super.f(value);
    }

    /**
     * @see com.bumptech.glide.g.h#j()
     */
    @NonNull
    @CheckResult
    public GlideRequestOptions dontTransform() {
        return (GlideRequestOptions) super.j();
    }

    /**
     * @see com.bumptech.glide.g.h#k()
     */
    @NonNull
    @CheckResult
    public GlideRequestOptions fitCenter() {
        return (GlideRequestOptions) super.k();
    }

    /**
     * @see com.bumptech.glide.g.h#l()
     */
    @NonNull
    @CheckResult
    public GlideRequestOptions optionalCenterInside() {
        return (GlideRequestOptions) super.l();
    }

    /**
     * @see com.bumptech.glide.g.h#m()
     */
    @NonNull
    @CheckResult
    public GlideRequestOptions centerCrop() {
        return (GlideRequestOptions) super.m();
    }

    /**
     * @see com.bumptech.glide.g.h#n()
     */
    @NonNull
    @CheckResult
    public GlideRequestOptions optionalFitCenter() {
        return (GlideRequestOptions) super.n();
    }

    /**
     * @see com.bumptech.glide.g.h#o()
     */
    @NonNull
    @CheckResult
    public GlideRequestOptions centerInside() {
        return (GlideRequestOptions) super.o();
    }

    /**
     * @see com.bumptech.glide.g.h#p()
     */
    @NonNull
    @CheckResult
    public GlideRequestOptions optionalCircleCrop() {
        return (GlideRequestOptions) super.p();
    }

    /**
     * @see com.bumptech.glide.g.h#q()
     */
    @NonNull
    @CheckResult
    public GlideRequestOptions circleCrop() {
        return (GlideRequestOptions) super.q();
    }

    /**
     * @see com.bumptech.glide.g.h#a(com.bumptech.glide.load.m)
     */
    @NonNull
    @CheckResult
    public GlideRequestOptions transform(@NonNull m<Bitmap> transformation) {
        return (GlideRequestOptions) super.a(transformation);
    }

    /**
     * @see com.bumptech.glide.g.h#a(com.bumptech.glide.load.m[])
     */
    @SafeVarargs
    @NonNull
    @CheckResult
    public final GlideRequestOptions transforms(@NonNull m<Bitmap>... transformations) {
        // Marked final because SafeVarargs is only allowed on final, static or private methods.
        return (GlideRequestOptions) super.a(transformations);
    }

    /**
     * @see com.bumptech.glide.g.h#b(com.bumptech.glide.load.m[])
     * @deprecated
     */
    @SafeVarargs
    @Deprecated
    @NonNull
    @CheckResult
    public final GlideRequestOptions optionalTransforms(@NonNull m<Bitmap>... transformations) {
        // Marked final for the same SafeVarargs rule as transforms.
        return (GlideRequestOptions) super.b(transformations);
    }

    /**
     * @see com.bumptech.glide.g.h#b(com.bumptech.glide.load.m)
     */
    @NonNull
    @CheckResult
    public GlideRequestOptions optionalTransform(@NonNull m<Bitmap> transformation) {
        return (GlideRequestOptions) super.b(transformation);
    }

    /**
     * @see com.bumptech.glide.g.h#a(Class, com.bumptech.glide.load.m)
     */
    @NonNull
    @CheckResult
    public <Y> GlideRequestOptions transform(
            @NonNull Class<Y> resourceClass,
            @NonNull m<Y> transformation) {
        return (GlideRequestOptions) super.a(resourceClass, transformation);
    }

    /**
     * @see com.bumptech.glide.g.h#b(Class, com.bumptech.glide.load.m)
     */
    @NonNull
    @CheckResult
    public <Y> GlideRequestOptions optionalTransform(
            @NonNull Class<Y> resourceClass,
            @NonNull m<Y> transformation) {
        return (GlideRequestOptions) super.b(resourceClass, transformation);
    }

    /**
     * @see com.bumptech.glide.g.h#r()
     */
    @NonNull
    @CheckResult
    public GlideRequestOptions noTransform() {
        return (GlideRequestOptions) super.r();
    }

    /**
     * @see com.bumptech.glide.g.h#s()
     */
    @NonNull
    @CheckResult
    public GlideRequestOptions noAnimation() {
        return (GlideRequestOptions) super.s();
    }

    /**
     * @see com.bumptech.glide.g.h#b(com.bumptech.glide.g.a_2)
     */
    @NonNull
    @CheckResult
    public GlideRequestOptions apply(@NonNull com.bumptech.glide.g.a_2<?> options) {
        return (GlideRequestOptions) super.b(options);
    }

    /**
     * @see com.bumptech.glide.g.h#t()
     */
    @NonNull
    public GlideRequestOptions optionalCenterCrop() {
        return (GlideRequestOptions) super.t();
    }

    /**
     * @see com.bumptech.glide.g.h#u()
     */
    @NonNull
    public GlideRequestOptions autoLock() {
        return (GlideRequestOptions) super.u();
    }

    /**
     * @see com.bumptech.glide.g.h#e()
     */
    @Override
    @CheckResult
    public Object clone() throws CloneNotSupportedException {
        // Declared to throw CloneNotSupportedException only to match the Object.clone signature;
        // this body itself never throws it.
        return cloneOptions();
    }

}
