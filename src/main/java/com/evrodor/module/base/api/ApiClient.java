package com.evrodor.module.base.api;

import android.app.Activity;

import okhttp3.OkHttpClient;
import okhttp3.Response;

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
    private static OkHttpClient defaultClient;
    private static OkHttpClient longTimeoutClient;
    private static OkHttpClient basicClient;

    /**
     * Default client: 15 s connect and 25 s for the two other timeouts, and it adds the token
     * interceptor.
     */
    private static OkHttpClient getDefaultClient() {
        if (defaultClient == null) {
            defaultClient = new OkHttpClient.Builder()
                    .connectTimeout(15L, TimeUnit.SECONDS)
                    .readTimeout(25, TimeUnit.SECONDS)
                    .writeTimeout(25, TimeUnit.SECONDS)
                    .addInterceptor(new TokenInterceptor())
                    .hostnameVerifier(new SystemHostnameVerifier())
                    .build();
        }
        return defaultClient;
    }


    /**
     * Same as the default client, but with 80 s timeouts for requests marked setLongTimeout(true).
     */
    private static OkHttpClient getLongTimeoutClient() {
        if (longTimeoutClient == null) {
            longTimeoutClient = new OkHttpClient.Builder()
                    .connectTimeout(15L, TimeUnit.SECONDS)
                    .readTimeout(80, TimeUnit.SECONDS)
                    .writeTimeout(80, TimeUnit.SECONDS)
                    .addInterceptor(new TokenInterceptor())
                    .hostnameVerifier(new SystemHostnameVerifier())
                    .build();
        }
        return longTimeoutClient;
    }

    /**
     * No token interceptor; used only by enqueue() with a raw callback.
     */
    private static OkHttpClient getBasicClient() {
        if (basicClient == null) {
            basicClient = new OkHttpClient.Builder()
                    .connectTimeout(15L, TimeUnit.SECONDS)
                    .readTimeout(25, TimeUnit.SECONDS)
                    .writeTimeout(25, TimeUnit.SECONDS)
                    .hostnameVerifier(new SystemHostnameVerifier())
                    .build();
        }
        return basicClient;
    }

    /**
     * Synchronous. Blocks the calling thread, and callbacks run on that thread, so it must not be
     * called from the main thread.
     */
    public static void execute(ApiRequest apiRequest, ApiListener<?> listener) {
        apiRequest.call = getDefaultClient().newCall(apiRequest.buildRequest());
        AnalyticsTracker.countApiCall();
        DirectApiCallback callback = new DirectApiCallback(listener);
        try {
            Response response = apiRequest.call.execute();
            callback.onResponse(apiRequest.call, response);
        } catch (IOException e) {
            callback.onFailure(apiRequest.call, e);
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
            apiRequest.call = getLongTimeoutClient().newCall(apiRequest.buildRequest());
        } else {
            apiRequest.call = getDefaultClient().newCall(apiRequest.buildRequest());
        }
        AnalyticsTracker.countApiCall();
        // The call is stored on apiRequest before enqueueing, so dialog cancel can find it.
        apiRequest.call.enqueue(new DialogApiCallback(activity, apiRequest, listener, showDialog, onCancelOrDismissListener));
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
    public static void enqueue(ApiRequest apiRequest, okhttp3.Callback callback) {
        apiRequest.call = getBasicClient().newCall(apiRequest.buildRequest());
        apiRequest.call.enqueue(callback);
    }

    /**
     * As enqueue() with a raw callback; the response is parsed and handed to the listener on the
     * network thread.
     */
    public static void enqueue(ApiRequest apiRequest, ApiListener<?> listener) {
        enqueue(apiRequest, new DirectApiCallback(listener));
    }


    /**
     * Address of the page that shows the child's record to the customer-service agent; the chat
     * hands it to the agent with the conversation.
     */
    public static void getChildChatUrl(Activity activity, long childId, ApiListener<?> listener) {
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "customerService/child/chatUrl");
        request.addParam("childId", childId);
        enqueueWithDialog(activity, request, listener, false);
    }

    /**
     * Address of the page that shows the micro lesson (and how far the user is in it) to the
     * customer-service agent.
     */
    public static void getMicroLessonChatUrl(Activity activity, Long courseId, String courseName, Double currentStage,
                                             Double totalStage, boolean inSmallCourse, int hasEssay, boolean courseStatus,
                                             ApiListener<?> listener) {
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "customerService/course/chatUrl");
        request.addParam("courseId", courseId);
        request.addParam("courseName", courseName);
        request.addParam("currentStage", currentStage);
        request.addParam("totalStage", totalStage);
        request.addParam("inSmallCourse", inSmallCourse);
        request.addParam("hasEssay", hasEssay);
        request.addParam("courseStatus", courseStatus);
        enqueueWithDialog(activity, request, listener, false);
    }

    /**
     * Places an order for a paid lesson (course code) -> ResultMakeLessonOrder {orderNo, isNew}.
     * orderNo is null for a first order; the number of an unpaid earlier order replaces it.
     */
    public static void makeLessonOrder(Activity activity, String courseCode, String orderNo, ApiListener<?> listener) {
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "mc/order/makeOrder");
        request.addParam("courseCode", courseCode);
        request.addParam("orderNo", orderNo);
        enqueueWithDialog(activity, request, listener, true);
    }

    /**
     * The order that a scanned payment code (the QR code of an order made at the clinic) stands for
     * -> its number (String) when it waits for payment, null when it does not; error "004" when
     * the order is for none of the account's children.
     */
    public static void queryScanOrder(Activity activity, String orderCode, ApiListener<?> listener) {
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "payment/order/scanOrder");
        request.addParam("orderCode", orderCode);
        enqueueWithDialog(activity, request, listener, true);
    }

    /** One growth moment (memorabilia) as GrowRecord reads it. */
    public static void getGrowRecord(Activity activity, long id, ApiListener<?> listener) {
        JsonPostRequest request = JsonPostRequest.of("https://api.growth.example/", "growup/childGrowthLog/memorabilia/detail");
        request.addParam("id", id);
        enqueueWithDialog(activity, request, listener, false);
    }

    /** Deletes one growth moment (memorabilia). */
    public static void deleteGrowRecord(Activity activity, long id, ApiListener<?> listener) {
        JsonPostRequest request = JsonPostRequest.of("https://api.growth.example/", "growup/childGrowthLog/memorabilia/deleted");
        request.addParam("id", id);
        enqueueWithDialog(activity, request, listener, true);
    }
}
