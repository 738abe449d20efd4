package com.evrodor.module.base.api;

import android.app.Activity;

import c.ae;
import c.z;

import com.evrodor.module.base.model.share.AnalyticsTracker;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Api 请求工具
 *
 */
public class ApiClient {

    /**
     * These clients are built lazily without locking, so concurrent first use may build more than
     * one.
     */
    private static z defaultClient;
    private static z longTimeoutClient;
    private static z basicClient;

    /**
     * Default client: 15 s connect and 25 s for the two other timeouts, and it adds the token
     * interceptor.
     */
    private static z getDefaultClient() {
        if (defaultClient == null) {
            defaultClient = new z.a_2()
                    .a(15L, TimeUnit.SECONDS)
                    .c(25, TimeUnit.SECONDS)
                    .b(25, TimeUnit.SECONDS)
                    .a(new TokenInterceptor())
                    .a(new SystemHostnameVerifier())
                    .c();
        }
        return defaultClient;
    }


    /**
     * Same as the default client, but with 80 s timeouts for requests marked setLongTimeout(true).
     */
    private static z getLongTimeoutClient() {
        if (longTimeoutClient == null) {
            longTimeoutClient = new z.a_2()
                    .a(15L, TimeUnit.SECONDS)
                    .c(80, TimeUnit.SECONDS)
                    .b(80, TimeUnit.SECONDS)
                    .a(new TokenInterceptor())
                    .a(new SystemHostnameVerifier())
                    .c();
        }
        return longTimeoutClient;
    }

    /**
     * No token interceptor; used only by enqueue() with a raw callback.
     */
    private static z getBasicClient() {
        if (basicClient == null) {
            basicClient = new z.a_2()
                    .a(15L, TimeUnit.SECONDS)
                    .c(25, TimeUnit.SECONDS)
                    .b(25, TimeUnit.SECONDS)
                    .a(new SystemHostnameVerifier())
                    .c();
        }
        return basicClient;
    }

    /**
     * Synchronous. Blocks the calling thread, and callbacks run on that thread, so it must not be
     * called from the main thread.
     */
    public static void execute(ApiRequest apiRequest, ApiListener<?> listener) {
        apiRequest.call = getDefaultClient().a(apiRequest.buildRequest());
        AnalyticsTracker.countApiCall();
        DirectApiCallback callback = new DirectApiCallback(listener);
        try {
            ae response = apiRequest.call.b();
            callback.a(apiRequest.call, response);
        } catch (IOException e) {
            callback.a(apiRequest.call, e);
        }
    }

    /**
     * 异步请求
     *
     * @param listener 传进来的Listener
     */
    public static void enqueueWithDialog(Activity activity, ApiRequest apiRequest, ApiListener<?> listener, boolean showDialog) {
        enqueueWithDialog(activity, apiRequest, listener, showDialog, true);
    }

    /**
     * 异步请求
     */
    public static void enqueueWithDialog(Activity activity, ApiRequest apiRequest, ApiListener<?> listener, boolean showDialog, boolean onCancelOrDismissListener) {
        if (apiRequest.isLongTimeout()) {
            apiRequest.call = getLongTimeoutClient().a(apiRequest.buildRequest());
        } else {
            apiRequest.call = getDefaultClient().a(apiRequest.buildRequest());
        }
        AnalyticsTracker.countApiCall();
        // The call is stored on apiRequest before enqueueing, so dialog cancel can find it.
        apiRequest.call.a(new DialogApiCallback(activity, apiRequest, listener, showDialog, onCancelOrDismissListener));
    }

    public static class SystemHostnameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String s, SSLSession sslSession) {
            // Hands off to the platform default hostname verification.
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
        }
    }

    /**
     * Not counted in analytics and has no dialog or response parsing.
     */
    public static void enqueue(ApiRequest apiRequest, c.f_2 callback) {
        apiRequest.call = getBasicClient().a(apiRequest.buildRequest());
        apiRequest.call.a(callback);
    }

}
