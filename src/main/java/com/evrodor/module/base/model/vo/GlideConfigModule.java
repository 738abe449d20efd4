package com.evrodor.module.base.model.vo;

import android.content.Context;

import b.z;

import com.bumptech.glide.d.b.a.f;
import com.bumptech.glide.d.b.b.g;
import com.bumptech.glide.d.b.b.h;
import com.bumptech.glide.d.b.b.k;
import com.bumptech.glide.d.c.d_2;
import com.bumptech.glide.f.a_2;
import com.bumptech.glide.integration.okhttp3.b_2;
import com.bumptech.glide.l;
import com.bumptech.glide.m;
import com.evrodor.module.base.api.ApiClient.ApiInterceptor;

import java.io.InputStream;

public class GlideConfigModule implements a_2 {

    @Override
    public void applyOptions(Context context, m builder) {

        // The default memory cache and bitmap pool sizes are kept as given; only the disk cache
        // size is changed.
        k calculator = new k(context);
        int defaultMemoryCacheSize = calculator.a();
        int defaultBitmapPoolSize = calculator.b();
        builder.a(new h(defaultMemoryCacheSize));
        builder.a(new f(defaultBitmapPoolSize));
        // This is 300 MB, i.e. 314,572,800 bytes.
        int diskCacheSizeBytes = 1024 * 1024 * 300;
        builder.a(new g(context, diskCacheSizeBytes));
    }

    @Override
    public void registerComponents(Context context, l glide) {
        // Image loads go through OkHttp with the same ApiInterceptor as API calls.
        z client = new z.a_2()
                .a(new ApiInterceptor())
                .c();
        glide.a(d_2.class, InputStream.class,
                new b_2.a_2(client));
    }
}
