package com.evrodor.common.glide;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.af;
import androidx.annotation.ag;
import androidx.annotation.aj;
import androidx.annotation.j;
import androidx.annotation.p;
import androidx.annotation.x;

import com.bumptech.glide.load.d.a.n;
import com.bumptech.glide.load.m;
import com.bumptech.glide.o;
import com.bumptech.glide.q;

import java.io.File;
import java.net.URL;

/**
 * Typed wrapper over o: each short-named override forwards to a named method, and each named
 * method calls the matching short-named method on super and casts the result back to GlideRequest,
 * so chained calls keep the GlideRequest<TranscodeType> type. The cast holds only while the super
 * method returns this request or a copy of it; if it returns another o subclass, the cast throws
 * ClassCastException.
 */
public class GlideRequest<TranscodeType> extends o implements Cloneable {
    @Override
    @af
    @j
    public com.bumptech.glide.g.a_2 a(@p int i) {
        return placeholder(i);
    }

    @Override
    @af
    @j
    public com.bumptech.glide.g.a_2 a(@x(a = 0L) long frame) {
        // Frame value annotated as at least 0.
        return frame(frame);
    }

    @Override
    @af
    @j
    public com.bumptech.glide.g.a_2 a(@ag Resources.Theme theme) {
        return theme(theme);
    }

    @Override
    @af
    @j
    public com.bumptech.glide.g.a_2 a(@af Bitmap.CompressFormat compressFormat) {
        return encodeFormat(compressFormat);
    }

    @Override
    @af
    @j
    public com.bumptech.glide.g.a_2 a(@af com.bumptech.glide.l priority) {
        return priority(priority);
    }

    @Override
    @af
    @j
    public com.bumptech.glide.g.a_2 a(@af com.bumptech.glide.load.b.j strategy) {
        return diskCacheStrategy(strategy);
    }

    @Override
    @af
    @j
    public com.bumptech.glide.g.a_2 a(@af com.bumptech.glide.load.b_2 decodeFormat) {
        return format(decodeFormat);
    }

    @Override
    @af
    @j
    public com.bumptech.glide.g.a_2 a(@af n strategy) {
        return downsample(strategy);
    }

    @Override
    @af
    @j
    public com.bumptech.glide.g.a_2 a(@af com.bumptech.glide.load.g encoder) {
        return encoder(encoder);
    }

    @Override
    @af
    @j
    public com.bumptech.glide.g.a_2 a(@af com.bumptech.glide.load.i option, @af Object value) {
        return set(option, value);
    }

    @Override
    @af
    @j
    public com.bumptech.glide.g.a_2 a(@af m transformation) {
        return transform(transformation);
    }

    @Override
    @af
    @j
    public com.bumptech.glide.g.a_2 a(@af Class cls) {
        return decode(cls);
    }

    @Override
    @af
    @j
    public com.bumptech.glide.g.a_2 a(@af Class cls, @af m transformation) {
        return transform(cls, transformation);
    }

    @Override
    @af
    @j
    public com.bumptech.glide.g.a_2 a(boolean enabled) {
        return useAnimationPool(enabled);
    }

    @Override
    @af
    @j
    public com.bumptech.glide.g.a_2 a(@af m... transformations) {
        // Varargs transformations go to super.a(m...). The optional form, optionalTransforms, uses
        // super.b(m...).
        return transforms(transformations);
    }

    @Override
    @j
    public o a() {
        return applyOptionA();
    }

    @Override
    @af
    @j
    public o a(float f) {
        // Goes to super.a(float) through sizeMultiplier2, which has no range annotation. The
        // annotated 0 to 1 form is b(float).
        return sizeMultiplier2(f);
    }

    @Override
    @af
    @j
    public o a(@af com.bumptech.glide.g.a_2 options) {
        return apply(options);
    }

    @Override
    @af
    @j
    public o a(@ag com.bumptech.glide.g.g listener) {
        // listener goes to super.a, while addListener goes to super.b. They are two separate super
        // calls, so swapping them can change how listeners are kept.
        return listener(listener);
    }

    @Override
    @af
    public o a(@ag o thumbnail) {
        // Goes to super.a(o). The addThumbnail path uses super.b(o), a different call.
        return thumbnail(thumbnail);
    }

    @Override
    @af
    @j
    public o a(@af q transitionOptions) {
        return transition(transitionOptions);
    }

    @Override
    @af
    @j
    public o a(@ag o... thumbnails) {
        return thumbnail(thumbnails);
    }

    @Override
    @af
    @j
    public Object a(@ag Bitmap bitmap) {
        return load(bitmap);
    }

    @Override
    @af
    @j
    public Object a(@ag Drawable drawable) {
        // This Drawable overload calls fallback2, which calls super.b(drawable), so the drawable
        // goes in like a load model rather than a placeholder.
        return fallback2(drawable);
    }

    @Override
    @af
    @j
    public Object a(@ag Uri uri) {
        return load(uri);
    }

    @Override
    @af
    @j
    public Object a(@ag File file) {
        return load(file);
    }

    @Override
    @af
    @j
    public Object a(@ag @aj @p Integer resourceId) {
        return load(resourceId);
    }

    @Override
    @af
    @j
    public Object a(@ag Object model) {
        return load(model);
    }

    @Override
    @af
    @j
    public Object a(@ag String str) {
        return load(str);
    }

    @Override
    @Deprecated
    @j
    public Object a(@ag URL url) {
        // Deprecated URL overload; the String and Uri overloads are not deprecated.
        return load(url);
    }

    @Override
    @af
    @j
    public Object a(@ag byte[] bytes) {
        return load(bytes);
    }

    @Override
    @af
    @j
    public com.bumptech.glide.g.a_2 b(@androidx.annotation.q(a = 0.0, b = 1.0) float f) {
        // Range annotation asks for a value from 0.0 to 1.0.
        return sizeMultiplier(f);
    }

    @Override
    @af
    @j
    public com.bumptech.glide.g.a_2 b(@p int i) {
        return error(i);
    }

    @Override
    @af
    @j
    public com.bumptech.glide.g.a_2 b(@af com.bumptech.glide.g.a_2 options) {
        // Both a(a_2) and b(a_2) go to apply, so the two overloads act the same.
        return apply(options);
    }

    @Override
    @af
    @j
    public com.bumptech.glide.g.a_2 b(@af m transformation) {
        // The optional variants, here and in the other b overloads below, go to super.b, while the
        // plain transform variants go to super.a.
        return optionalTransform(transformation);
    }

    @Override
    @af
    @j
    public com.bumptech.glide.g.a_2 b(@af Class cls, @af m transformation) {
        return optionalTransform(cls, transformation);
    }

    @Override
    @af
    @j
    public com.bumptech.glide.g.a_2 b(boolean enabled) {
        return skipMemoryCache(enabled);
    }

    @Override
    @Deprecated
    @af
    @j
    public com.bumptech.glide.g.a_2 b(@af m... transformations) {
        return optionalTransforms(transformations);
    }

    @Override
    @af
    @j
    public o b(@ag Bitmap bitmap) {
        return load(bitmap);
    }

    @Override
    @af
    @j
    public o b(@ag Drawable drawable) {
        // Same route as a(Drawable): through fallback2 to super.b(drawable).
        return fallback2(drawable);
    }

    @Override
    @af
    @j
    public o b(@ag Uri uri) {
        return load(uri);
    }

    @Override
    @af
    @j
    public o b(@ag com.bumptech.glide.g.g listener) {
        // Goes to addListener, not listener; see a(g).
        return addListener(listener);
    }

    @Override
    @af
    @j
    public o b(@ag o thumbnail) {
        // Goes to addThumbnail (super.b), not thumbnail (super.a).
        return addThumbnail(thumbnail);
    }

    @Override
    @af
    @j
    public o b(@ag File file) {
        return load(file);
    }

    @Override
    @af
    @j
    public o b(@ag @aj @p Integer resourceId) {
        return load(resourceId);
    }

    @Override
    @af
    @j
    public o b(@ag Object model) {
        return load(model);
    }

    @Override
    @af
    @j
    public o b(@ag String str) {
        return load(str);
    }

    @Override
    @Deprecated
    @j
    public o b(@ag URL url) {
        return load(url);
    }

    @Override
    @af
    @j
    public o b(@ag byte[] bytes) {
        return load(bytes);
    }

    @Override
    @af
    @j
    public com.bumptech.glide.g.a_2 c(@p int i) {
        return fallback(i);
    }

    @Override
    @af
    @j
    public com.bumptech.glide.g.a_2 c(@ag Drawable drawable) {
        return placeholder(drawable);
    }

    @Override
    @af
    @j
    public com.bumptech.glide.g.a_2 c(boolean enabled) {
        return onlyRetrieveFromCache(enabled);
    }

    @Override
    @j
    public Object clone() throws CloneNotSupportedException {
        // clone gives the same result as a() and e(): all three go through applyOptionA, so a
        // change to that path changes cloning as well.
        return applyOptionA();
    }

    @Override
    @af
    @j
    public com.bumptech.glide.g.a_2 d(int i) {
        return timeout(i);
    }

    @Override
    @af
    @j
    public com.bumptech.glide.g.a_2 d(@ag Drawable drawable) {
        return fallback(drawable);
    }

    @Override
    @af
    @j
    public com.bumptech.glide.g.a_2 d(boolean enabled) {
        return useUnlimitedSourceGeneratorsPool(enabled);
    }

    @Override
    @af
    @j
    protected o d() {
        // Protected: download-only requests are made through d(), which always returns a new
        // File-typed request.
        return downloadOnlyRequest();
    }

    @Override
    @j
    public com.bumptech.glide.g.a_2 e() {
        // Returns an options type, but the object comes from applyOptionA, so it is the same
        // request as a() and clone() give.
        return applyOptionA();
    }

    @Override
    @af
    @j
    public com.bumptech.glide.g.a_2 e(@x(a = 0L, b = 100L) int i) {
        // Quality annotated with a range of 0 to 100.
        return encodeQuality(i);
    }

    @Override
    @af
    @j
    public com.bumptech.glide.g.a_2 e(int width, int height) {
        return override2(width, height);
    }

    @Override
    @af
    @j
    public com.bumptech.glide.g.a_2 e(@ag Drawable drawable) {
        // Goes to super.e(Drawable), not super.c(Drawable), so this differs from
        // placeholder(Drawable) even though both take a Drawable.
        return placeholder2(drawable);
    }

    @Override
    @af
    @j
    public com.bumptech.glide.g.a_2 f(@x(a = 0L) int i) {
        // Argument annotated as at least 0. It reaches super.f(int), unlike placeholder(int),
        // which reaches super.a(int).
        return placeholder2(i);
    }

    @Override
    @af
    @j
    public com.bumptech.glide.g.a_2 i() {
        return applyOptionI();
    }

    @Override
    @af
    @j
    public com.bumptech.glide.g.a_2 j() {
        return applyOptionJ();
    }

    @Override
    @af
    @j
    public com.bumptech.glide.g.a_2 k() {
        return applyOptionK();
    }

    @Override
    @af
    @j
    public com.bumptech.glide.g.a_2 l() {
        return applyOptionL();
    }

    @Override
    @af
    @j
    public com.bumptech.glide.g.a_2 m() {
        return applyOptionM();
    }

    @Override
    @af
    @j
    public com.bumptech.glide.g.a_2 n() {
        return applyOptionN();
    }

    @Override
    @af
    @j
    public com.bumptech.glide.g.a_2 o() {
        return applyOptionO();
    }

    @Override
    @af
    @j
    public com.bumptech.glide.g.a_2 p() {
        return applyOptionP();
    }

    @Override
    @af
    @j
    public com.bumptech.glide.g.a_2 q() {
        return applyOptionQ();
    }

    @Override
    @af
    @j
    public com.bumptech.glide.g.a_2 r() {
        return dontTransform();
    }

    @Override
    @af
    @j
    public com.bumptech.glide.g.a_2 s() {
        return fitCenter();
    }

    /**
     * Copy constructor: the new request takes its state from other but may carry a different
     * transcode class, as downloadOnlyRequest does with File.
     */
    GlideRequest(@af Class<TranscodeType> cls, @af o<?> other) {
        super(cls, other);
    }

    /**
     * Constructor for a fresh request bound to the given glide instance, manager and context.
     */
    GlideRequest(@af com.bumptech.glide.f_2 glide, @af com.bumptech.glide.p manager, @af Class<TranscodeType> cls, @af Context context) {
        super(glide, manager, cls, context);
    }

    @af
    @j
    protected GlideRequest<File> downloadOnlyRequest() {
        // Builds a File-typed request from this one and then applies a. That order keeps the
        // settings copied from this request unless a overrides them.
        return new GlideRequest<>(File.class, this).apply(a);
    }

    @af
    @j
    public GlideRequest<TranscodeType> sizeMultiplier(@androidx.annotation.q(a = 0.0, b = 1.0) float f) {
        return (GlideRequest) super.b(f);
    }

    @af
    @j
    public GlideRequest<TranscodeType> useAnimationPool(boolean enabled) {
        return (GlideRequest) super.a(enabled);
    }

    @af
    @j
    public GlideRequest<TranscodeType> skipMemoryCache(boolean enabled) {
        return (GlideRequest) super.b(enabled);
    }

    @af
    @j
    public GlideRequest<TranscodeType> onlyRetrieveFromCache(boolean enabled) {
        return (GlideRequest) super.c(enabled);
    }

    @af
    @j
    public GlideRequest<TranscodeType> diskCacheStrategy(@af com.bumptech.glide.load.b.j strategy) {
        return (GlideRequest) super.a(strategy);
    }

    @af
    @j
    public GlideRequest<TranscodeType> priority(@af com.bumptech.glide.l priority) {
        return (GlideRequest) super.a(priority);
    }

    @af
    @j
    public GlideRequest<TranscodeType> placeholder(@ag Drawable drawable) {
        return (GlideRequest) super.c(drawable);
    }

    @af
    @j
    public GlideRequest<TranscodeType> placeholder(@p int i) {
        return (GlideRequest) super.a(i);
    }

    @af
    @j
    public GlideRequest<TranscodeType> fallback(@ag Drawable drawable) {
        return (GlideRequest) super.d(drawable);
    }

    @af
    @j
    public GlideRequest<TranscodeType> error(@p int i) {
        return (GlideRequest) super.b(i);
    }

    @af
    @j
    public GlideRequest<TranscodeType> fallback(@p int i) {
        return (GlideRequest) super.c(i);
    }

    @af
    @j
    public GlideRequest<TranscodeType> placeholder2(@ag Drawable drawable) {
        return (GlideRequest) super.e(drawable);
    }

    @af
    @j
    public GlideRequest<TranscodeType> theme(@ag Resources.Theme theme) {
        return (GlideRequest) super.a(theme);
    }

    @af
    @j
    public GlideRequest<TranscodeType> useUnlimitedSourceGeneratorsPool(boolean enabled) {
        return (GlideRequest) super.d(enabled);
    }

    @af
    @j
    public GlideRequest<TranscodeType> override2(int width, int height) {
        return (GlideRequest) super.e(width, height);
    }

    @af
    @j
    public GlideRequest<TranscodeType> timeout(int i) {
        return (GlideRequest) super.d(i);
    }

    @af
    @j
    public GlideRequest<TranscodeType> encoder(@af com.bumptech.glide.load.g encoder) {
        return (GlideRequest) super.a(encoder);
    }

    @af
    @j
    public <Y> GlideRequest<TranscodeType> set(@af com.bumptech.glide.load.i<Y> option, @af Y value) {
        return (GlideRequest) super.a(option, value);
    }

    @af
    @j
    public GlideRequest<TranscodeType> decode(@af Class<?> cls) {
        return (GlideRequest) super.a(cls);
    }

    @af
    @j
    public GlideRequest<TranscodeType> encodeFormat(@af Bitmap.CompressFormat compressFormat) {
        return (GlideRequest) super.a(compressFormat);
    }

    @af
    @j
    public GlideRequest<TranscodeType> encodeQuality(@x(a = 0L, b = 100L) int i) {
        return (GlideRequest) super.e(i);
    }

    @af
    @j
    public GlideRequest<TranscodeType> frame(@x(a = 0L) long frame) {
        return (GlideRequest) super.a(frame);
    }

    @af
    @j
    public GlideRequest<TranscodeType> format(@af com.bumptech.glide.load.b_2 decodeFormat) {
        return (GlideRequest) super.a(decodeFormat);
    }

    @af
    @j
    public GlideRequest<TranscodeType> applyOptionI() {
        return (GlideRequest) super.i();
    }

    @af
    @j
    public GlideRequest<TranscodeType> downsample(@af n strategy) {
        return (GlideRequest) super.a(strategy);
    }

    @af
    @j
    public GlideRequest<TranscodeType> placeholder2(@x(a = 0L) int i) {
        return (GlideRequest) super.f(i);
    }

    @af
    @j
    public GlideRequest<TranscodeType> applyOptionJ() {
        return (GlideRequest) super.j();
    }

    @af
    @j
    public GlideRequest<TranscodeType> applyOptionK() {
        return (GlideRequest) super.k();
    }

    @af
    @j
    public GlideRequest<TranscodeType> applyOptionL() {
        return (GlideRequest) super.l();
    }

    @af
    @j
    public GlideRequest<TranscodeType> applyOptionM() {
        return (GlideRequest) super.m();
    }

    @af
    @j
    public GlideRequest<TranscodeType> applyOptionN() {
        return (GlideRequest) super.n();
    }

    @af
    @j
    public GlideRequest<TranscodeType> applyOptionO() {
        return (GlideRequest) super.o();
    }

    @af
    @j
    public GlideRequest<TranscodeType> applyOptionP() {
        return (GlideRequest) super.p();
    }

    @af
    @j
    public GlideRequest<TranscodeType> applyOptionQ() {
        return (GlideRequest) super.q();
    }

    @af
    @j
    public GlideRequest<TranscodeType> transform(@af m<Bitmap> transformation) {
        return (GlideRequest) super.a(transformation);
    }

    @af
    @j
    public GlideRequest<TranscodeType> transforms(@af m<Bitmap>... transformations) {
        return (GlideRequest) super.a(transformations);
    }

    /**
     * Deprecated, along with the b(m...) override that forwards here.
     */
    @Deprecated
    @af
    @j
    public GlideRequest<TranscodeType> optionalTransforms(@af m<Bitmap>... transformations) {
        return (GlideRequest) super.b(transformations);
    }

    @af
    @j
    public GlideRequest<TranscodeType> optionalTransform(@af m<Bitmap> transformation) {
        return (GlideRequest) super.b(transformation);
    }

    @af
    @j
    public <Y> GlideRequest<TranscodeType> transform(@af Class<Y> cls, @af m<Y> transformation) {
        return (GlideRequest) super.a(cls, transformation);
    }

    @af
    @j
    public <Y> GlideRequest<TranscodeType> optionalTransform(@af Class<Y> cls, @af m<Y> transformation) {
        return (GlideRequest) super.b(cls, transformation);
    }

    @af
    @j
    public GlideRequest<TranscodeType> dontTransform() {
        return (GlideRequest) super.r();
    }

    @af
    @j
    public GlideRequest<TranscodeType> fitCenter() {
        return (GlideRequest) super.s();
    }

    @af
    @j
    public GlideRequest<TranscodeType> apply(@af com.bumptech.glide.g.a_2<?> options) {
        return (GlideRequest) super.a(options);
    }

    @af
    @j
    public GlideRequest<TranscodeType> transition(@af q<?, ? super TranscodeType> transitionOptions) {
        return (GlideRequest) super.a(transitionOptions);
    }

    @af
    @j
    public GlideRequest<TranscodeType> listener(@ag com.bumptech.glide.g.g<TranscodeType> listener) {
        return (GlideRequest) super.a(listener);
    }

    @af
    @j
    public GlideRequest<TranscodeType> addListener(@ag com.bumptech.glide.g.g<TranscodeType> listener) {
        return (GlideRequest) super.b(listener);
    }

    @af
    public GlideRequest<TranscodeType> thumbnail(@ag o<TranscodeType> thumbnail) {
        return (GlideRequest) super.a(thumbnail);
    }

    @SafeVarargs
    @af
    @j
    public final GlideRequest<TranscodeType> thumbnail(@ag o<TranscodeType>... thumbnails) {
        return (GlideRequest) super.a(thumbnails);
    }

    @af
    @j
    public GlideRequest<TranscodeType> addThumbnail(@ag o<TranscodeType> thumbnail) {
        return (GlideRequest) super.b(thumbnail);
    }

    /**
     * Not the same super call as sizeMultiplier: this one reaches super.a(float), and its argument
     * has no declared range.
     */
    @af
    @j
    public GlideRequest<TranscodeType> sizeMultiplier2(float f) {
        return (GlideRequest) super.a(f);
    }

    @af
    @j
    public GlideRequest<TranscodeType> load(@ag Object model) {
        return (GlideRequest) super.b(model);
    }

    @af
    @j
    public GlideRequest<TranscodeType> load(@ag Bitmap bitmap) {
        return (GlideRequest) super.b(bitmap);
    }

    @af
    @j
    public GlideRequest<TranscodeType> fallback2(@ag Drawable drawable) {
        // Despite the name, this passes the drawable to super.b, the same super method the load
        // overloads use.
        return (GlideRequest) super.b(drawable);
    }

    @af
    @j
    public GlideRequest<TranscodeType> load(@ag String str) {
        return (GlideRequest) super.b(str);
    }

    @af
    @j
    public GlideRequest<TranscodeType> load(@ag Uri uri) {
        return (GlideRequest) super.b(uri);
    }

    @af
    @j
    public GlideRequest<TranscodeType> load(@ag File file) {
        return (GlideRequest) super.b(file);
    }

    @af
    @j
    public GlideRequest<TranscodeType> load(@ag @aj @p Integer resourceId) {
        return (GlideRequest) super.b(resourceId);
    }

    @Deprecated
    @j
    public GlideRequest<TranscodeType> load(@ag URL url) {
        return (GlideRequest) super.b(url);
    }

    @af
    @j
    public GlideRequest<TranscodeType> load(@ag byte[] bytes) {
        return (GlideRequest) super.b(bytes);
    }

    @j
    public GlideRequest<TranscodeType> applyOptionA() {
        return (GlideRequest) super.a();
    }
}
