/*
 * Sends requests asynchronously through one shared OkHttp client and turns each outcome into a
 * listener callback on the main thread. The execute overloads all lead to enqueue, which stores
 * the Call on the request so a loading dialog can cancel it, and hands an APICallback to OkHttp.
 * APICallback may show the dialog when it is built, parses successful bodies with Gson into the
 * type of the listener's onSuccess parameter, and maps failures to negative string codes. It then
 * posts onSuccess or onError to the main looper, dismisses the dialog and clears its own
 * references.
 */
package com.evrodor.yeemiao.api;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.evrodor.yeemiao.api.response.JsonResponse;
import com.evrodor.yeemiao.util.Logger;
import com.evrodor.yeemiao.widget.LoadingDialog;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;

public class APIExecutor {

    /**
     * Shared by every call made here, so these timeouts, the token interceptor and the SSL factory
     * also apply to the retries the interceptor sends down the chain.
     */
    static OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS) //连接超时
            .writeTimeout(30, TimeUnit.SECONDS) //写操作超时（写入请求数据到服务器的时长）
            .readTimeout(40, TimeUnit.SECONDS) //超时时间 (从服务器读取响应数据结果的时长)
            .addInterceptor(new TokenInterceptor()) //拦截器，用于token的刷新
            .sslSocketFactory(CustomSSLSocketFactory.createAPIFactory()) //为https校验
            .build();

    public static void execute(OKRequest request, ResponseListener responseListener) {
        // Without an activity the callback never shows a dialog, so this form suits calls that
        // have no screen to block.
        execute(null, request, responseListener, false, false);
    }

    public static void execute(final Activity activity, OKRequest request, ResponseListener responseListener, boolean showProgress) {
        // Dialogs shown through this form are cancelable, and cancelling one also cancels the HTTP
        // call.
        execute(activity, request, responseListener, showProgress, true);
    }

    public static void execute(final Activity activity, OKRequest request, final ResponseListener
            responseListener, final boolean showProgress, boolean canAbort) {
        enqueue(activity, request, responseListener, showProgress, canAbort);
    }

    private static void enqueue(Activity activity, OKRequest request, ResponseListener responseListener
            , boolean showProgress, boolean canAbort) {
        Call call = client.newCall(request.getRequest());
        // Stored before the callback is built, because the dialog's cancel listener reads
        // request.call to abort the request.
        request.call = call;
        // The APICallback constructor runs here on the caller's thread, so any progress dialog is
        // shown from the thread that called execute.
        call.enqueue(new APICallback(activity, request, responseListener, showProgress, canAbort));
    }

    /**
     * Handles one request's outcome; once the final callback runs, recycle clears every field, so
     * an instance delivers only one result.
     */
    public static class APICallback implements Callback {

        Activity activity;
        OKRequest request;
        ResponseListener responseListener;
        boolean showProgress = false;
        boolean canAbort = false;

        public APICallback(Activity activity, OKRequest request, ResponseListener
                responseListener, boolean showProgress, boolean canAbort) {
            this.activity = activity;
            this.request = request;
            this.responseListener = responseListener;
            this.showProgress = showProgress;
            this.canAbort = canAbort;

            if (showProgress) {
                showDialog(canAbort);
            }
        }

        private void showDialog(boolean canAbort) {
            // A dialog appears only when there is a listener to notify and a live activity;
            // otherwise it is skipped without error.
            if (responseListener != null && activity != null && !activity.isFinishing() &&
                    showProgress) {
                dialog = createLoadingDialog(activity, request, canAbort);
                dialog.show();

            }
        }

        private void dismissDialogIfShowing() {
            // Guards against dialogs that were never shown and activities that are already
            // finishing.
            if (dialog != null && dialog.isShowing() && activity != null && !activity
                    .isFinishing()) {
                dialog.dismiss();
            }
        }

        @Override
        public void onFailure(Call call, IOException e) {
            // -1000 is one of the codes ResponseListener.onError turns into the timeout or
            // no-network message.
            postError(request, "-1000", "Network error");
            Logger.e("API", String.format("API url=%1$s , Error:%2$s", call.request().url()
                    .toString(), e.getMessage()));
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            if (response.isSuccessful()) {
                // With no listener the body is only closed to free the connection; no dialog was
                // shown, because showDialog requires a listener.
                if (responseListener == null) {
                    response.body().close();
                    return;
                }
                try {
                    // 通过反射取得onSuccess的参数类型，用于解析返回的json
                    Method[] methods = responseListener.getClass().getMethods();
                    Method mi = null;
                    for (int i = 0; i < methods.length; i++) {
                        mi = methods[i];
                        if (mi != null && "onSuccess".equals(mi.getName())) {
                            break;
                        }
                    }
                    // If the chosen method takes no parameters, control falls through to the -1003
                    // error below.
                    if (mi != null && mi.getParameterTypes() != null && mi.getParameterTypes()
                            .length > 0) {
                        Gson gson = new Gson();
                        Class parameterType = mi.getParameterTypes()[0];
                        String jsonbody = response.body().string();
                        JsonResponse result = (JsonResponse) gson.fromJson(jsonbody, parameterType);
                        // A 2xx reply whose body reports failure is passed on with the server's
                        // own code and errorMsg instead of as a success.
                        if (result.isSuccessful()) {
                            // onComplete runs here on the OkHttp worker thread, before onSuccess
                            // is posted to the main thread.
                            responseListener.onComplete(result);
                            postSuccess(request, result);
                        } else {
                            postError(request, result.code, result.errorMsg);
                        }
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached after any exception, such as malformed JSON or a failed cast, and when
                // no usable onSuccess parameter was found.
                postError(request, "-1003", "Json parse error");
            } else {
                // For example, a 503 reply reaches the listener as code -1002 with message "Server
                // error status code:503".
                postError(request, "-1002", "Server error status code:" + response.code());
                response.body().close();
            }
        }

        public Dialog dialog;

        private Dialog createLoadingDialog(Activity context, final OKRequest request, boolean
                canAbort) {
            Dialog dialog = new LoadingDialog(context);
            dialog.setCanceledOnTouchOutside(false);
            // Back cancels only when canAbort is set; touches outside never dismiss the dialog.
            dialog.setCancelable(canAbort);
            if (canAbort) {
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                        // A cancelled OkHttp call reports through onFailure, which then posts the
                        // -1000 network error.
                        if (request.call != null) {
                            request.call.cancel();
                        }
                    }
                });
            }
            return dialog;
        }

        /**
         * Bound to the main looper, so listener callbacks run on the UI thread whichever worker
         * thread delivered the response.
         */
        Handler handler = new Handler(Looper.getMainLooper());

        private void postSuccess(final OKRequest request, final JsonResponse response) {
            // Without a listener only the cleanup runs, directly on the worker thread.
            if (responseListener == null) {
                dismissDialogIfShowing();
                recycle();
            } else {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        // The dialog is dismissed only after the listener returns, so it stays
                        // visible while onSuccess runs.
                        responseListener.onSuccess(response);
                        dismissDialogIfShowing();
                        recycle();
                    }
                });
            }
        }

        private void postError(final OKRequest request, final String errorCode, final String
                errorMsg) {
            if (responseListener == null) {
                dismissDialogIfShowing();
                recycle();
            } else {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        responseListener.onError(new HError(errorCode, errorMsg));
                        dismissDialogIfShowing();
                        recycle();
                    }
                });
            }
        }

        /**
         * Drops the activity, listener and dialog once the result is delivered; the handler is
         * nulled too, so this instance can post nothing further.
         */
        private void recycle() {
            activity = null;
            request = null;
            responseListener = null;
            showProgress = false;
            canAbort = false;
            handler = null;
            dialog = null;
        }

    }

}
