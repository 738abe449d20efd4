/*
 * Sends OKRequest objects asynchronously through one shared OkHttp client and turns each answer
 * into a typed callback on a ResponseListener. execute stores the Call on the request and enqueues
 * an APICallback, which may show a loading dialog whose cancel aborts that Call. When the response
 * arrives, the callback uses reflection to find the parameter type of the listener's onSuccess,
 * parses the body into it with Gson, and posts onSuccess or onError to the main thread. It then
 * dismisses the dialog and drops its references. Errors carry -1000 for transport failure, -1002
 * for a non-2xx status, -1003 for a body that could not be parsed, or else the envelope's own code
 * and message.
 */
package com.evrodor.yeemiao.model.api;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.evrodor.module.base.api.TokenInterceptor;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.yeemiao.model.api.response.JsonResponse;
import com.evrodor.yeemiao.widget.dialog.LoadingDialog;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * API 执行者
 */
public class APIExecutor {

    /**
     * Shared by every request, and each timeout bounds one phase separately. The interceptor added
     * here is the TokenInterceptor imported from the base api module, and TLS uses
     * CustomSSLSocketFactory's factory and trust manager.
     */
    static OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)    //连接超时时间
            .writeTimeout(30, TimeUnit.SECONDS)      //写入超时时间
            .readTimeout(40, TimeUnit.SECONDS)       //读取超时时间
            .addInterceptor(new TokenInterceptor())
            .sslSocketFactory(CustomSSLSocketFactory.createAPIFactory(), CustomSSLSocketFactory.getTrustManager())
            .build();

    public static void execute(OKRequest request, ResponseListener callback) {
        // With no activity, no dialog is shown and nothing can be aborted, but the listener still
        // gets its callbacks on the main thread.
        execute(null, request, callback, false, false);
    }

    public static void execute(Activity activity, OKRequest request, ResponseListener callback, boolean showLoading) {
        // canAbort is true here, so a dialog shown for this call lets the back key cancel the
        // request.
        execute(activity, request, callback, showLoading, true);
    }

    public static void execute(Activity activity, OKRequest request, ResponseListener callback, boolean showLoading, boolean canAbort) {
        enqueue(activity, request, callback, showLoading, canAbort);
    }

    /**
     * 发送到回调队列中执行
     */
    private static void enqueue(Activity activity, OKRequest request, ResponseListener callback, boolean showLoading, boolean canAbort) {
        Call call = client.newCall(request.getRequest());
        // The Call must be stored before the callback is built, because the constructor may create
        // the dialog whose cancel listener calls request.call.cancel().
        request.call = call;
        call.enqueue(new APICallback(activity, request, callback, showLoading, canAbort));
    }

    /**
     * APICallback
     */
    public static class APICallback implements Callback {

        Activity activity;

        OKRequest request;

        ResponseListener responseListener;

        boolean showProgress;

        boolean canAbort;

        public Dialog dialog;

        /**
         * OkHttp's enqueue callbacks arrive on a background thread, and this handler moves the
         * listener calls onto the main thread.
         */
        Handler handler = new Handler(Looper.getMainLooper());


        /**
         * Runs on the thread that called execute, so any dialog is shown from there. Without a
         * listener, a live activity and showProgress, dialog stays null and dismissDialogIfShowing
         * does nothing.
         */
        public APICallback(Activity activity, OKRequest request, ResponseListener responseListener, boolean showProgress, boolean canAbort) {
            this.activity = activity;
            this.request = request;
            this.responseListener = responseListener;
            this.showProgress = showProgress;
            this.canAbort = canAbort;
            //弹出可取消的请求框
            if (showProgress) {
                showDialog(canAbort);
            }
        }

        private void showDialog(boolean canAbort) {
            if (responseListener != null) {
                if (activity != null && !activity.isFinishing()) {
                    if (showProgress) {
                        dialog = createLoadingDialog(activity, request, canAbort);
                        dialog.show();
                    }
                }
            }
        }

        private void dismissDialogIfShowing() {
            if (dialog != null && dialog.isShowing()) {
                if (activity != null && !activity.isFinishing()) {
                    dialog.dismiss();
                }
            }
        }

        @Override
        public void onFailure(Call call, IOException e) {
            // A Call cancelled from the dialog also ends up here, so an aborted request reaches
            // the listener as error -1000.
            postError(request, "-1000", "Network error");
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onResponse(Call call, Response response) throws IOException {
            //网络通
            if (!response.isSuccessful()) {
                postError(request, "-1002", "Server error status code:" + response.code());
                response.body().close();
            } else {
                // Without a listener there is nothing to parse into, but the body is still closed
                // to release the connection.
                if (responseListener == null) {
                    //没有回调，直接关闭流
                    response.body().close();
                    return;
                }
                try {
                    //解析结果
                    Method[] methods = responseListener.getClass().getMethods();
                    Method method = null;
                    // getMethods also returns inherited public methods, so the match is by name.
                    // For a ResponseListener<UserResponse> subclass it finds
                    // onSuccess(UserResponse), and that parameter type becomes the Gson target.
                    for (int i = 0; i < methods.length; i++) {
                        method = methods[i];
                        // The compiler's bridge onSuccess(Object) stands beside the listener's
                        // own; its parameter type would not say what to parse.
                        if (method != null && "onSuccess".equals(method.getName()) && !method.isBridge()) {
                            break;
                        }
                    }
                    if (method != null && method.getParameterTypes() != null && method.getParameterTypes().length > 0) {
                        Gson gson = new Gson();
                        Class retClass = method.getParameterTypes()[0];
                        // string() reads the whole body and closes it, so this path needs no
                        // separate close.
                        String body = response.body().string();
                        //解析Json
                        Object ret = gson.fromJson(body, retClass);
                        // The listener reads the older envelope (JsonResponse) or, for the
                        // answers the current version reads too, the current one (ApiResponse).
                        boolean successful = ret instanceof ApiResponse ? ((ApiResponse) ret).isSuccessful() : ((JsonResponse) ret).isSuccessful();
                        // onComplete runs on OkHttp's background thread before onSuccess is
                        // posted, so work done there does not block the UI.
                        if (successful) {
                            responseListener.onComplete(ret);
                            postSuccess(request, ret);
                            return;
                        } else if (ret instanceof ApiResponse) {
                            postError(request, ((ApiResponse) ret).code, ((ApiResponse) ret).errorMsg);
                            return;
                        } else {
                            postError(request, ((JsonResponse) ret).code, ((JsonResponse) ret).errorMsg);
                            return;
                        }
                    }
                } catch (Exception e) {
                    // Any exception falls through to -1003. For example, an empty body makes Gson
                    // return null, the cast of null to JsonResponse passes, and isSuccessful then
                    // throws NullPointerException.
                    e.printStackTrace();
                }
                // Also reached when the matched method has no parameter, since nothing was parsed.
                postError(request, "-1003", "Json parse error");
            }
        }

        private Dialog createLoadingDialog(Activity context, final OKRequest request, boolean canAbort) {
            Dialog dialog = new LoadingDialog(context);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(canAbort);
            if (canAbort) {
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        // After cancel, OkHttp calls onFailure, and the later
                        // dismissDialogIfShowing finds the dialog already closed.
                        dialogInterface.dismiss();
                        if (request.call != null) {
                            request.call.cancel();
                        }
                    }
                });
            }
            return dialog;
        }

        private void postSuccess(final OKRequest request, final Object response) {
            if (responseListener == null) {
                dismissDialogIfShowing();
                recycle();
            } else {
                //派发到UI线程执行
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        responseListener.onSuccess(response);
                        dismissDialogIfShowing();
                        recycle();
                    }
                });
            }
        }

        private void postError(final OKRequest request, final String errorCode, final String errorMsg) {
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
         * Called once after the single callback, so a finished request keeps no Activity or dialog
         * alive. Because handler becomes null, this callback cannot post again.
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
