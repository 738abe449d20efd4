/*
 * Glide module that sizes the memory cache and bitmap pool from Glide's own MemorySizeCalculator
 * defaults. It gives the disk cache 300 MB in the app's internal cache directory and swaps Glide's
 * URL loader for one backed by an OkHttp client carrying TokenInterceptor.
 */
package com.evrodor.module.base.model.vo;

import android.content.Context;

import okhttp3.OkHttpClient;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.GlideModule;
import com.evrodor.module.base.api.TokenInterceptor;

import java.io.InputStream;

public class GlideConfigModule implements GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {

        // The calculator derives both sizes from the device's memory and screen; these lines only
        // make those defaults explicit.
        MemorySizeCalculator calculator = new MemorySizeCalculator.Builder(context).build();
        int defaultMemoryCacheSize = calculator.getMemoryCacheSize();
        int defaultBitmapPoolSize = calculator.getBitmapPoolSize();
        builder.setMemoryCache(new LruResourceCache(defaultMemoryCacheSize));
        builder.setBitmapPool(new LruBitmapPool(defaultBitmapPoolSize));
        // 1024 * 1024 * 300 = 314,572,800 bytes, well inside int range.
        int diskCacheSizeBytes = 1024 * 1024 * 300;
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, diskCacheSizeBytes));
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // Image loads go through OkHttp with the same token interceptor as API calls.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new TokenInterceptor())
                .build();
        // replace removes the existing GlideUrl-to-InputStream loaders, so network image loads go
        // through this client.
        registry.replace(GlideUrl.class, InputStream.class,
                new OkHttpUrlLoader.Factory(client));
    }
}
