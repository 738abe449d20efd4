/*
 * Base class for API callbacks: the executor parses the body into the subclass's T, calls
 * onComplete, and then calls onSuccess or onError on the main thread. The default onError turns an
 * error code into a short toast, showing at most one every two seconds across all listeners.
 */
package com.evrodor.yeemiao.model.api;

import android.text.TextUtils;

import com.evrodor.yeemiao.R;
import com.evrodor.module.base.YeemiaoApp;
import com.evrodor.common.util.NetworkUtils;
import com.evrodor.yeemiao.util.ToastMaster;

/**
 * 回调
 */
public abstract class ResponseListener<T> {

    /**
     * Static, so the two-second throttle spans every listener instance.
     */
    private static long lastShowErrorToastTime = 0;

    /**
     * 解析完成之后的回调
     */
    public void onComplete(T response) {
    }

    /**
     * 成功后的回调，在该回调中更新界面
     */
    public abstract void onSuccess(T response);

    /**
     * 取消前的回调
     */
    public void onCancel() {

    }

    /**
     * 错误回调
     */
    public void onError(HError error) {

        // For example, with errors at 0 ms, 1500 ms and 2100 ms, the first shows, the second is
        // dropped without moving the timestamp, and the third shows.
        if (System.currentTimeMillis() - lastShowErrorToastTime < 2000) {
            return;
        } else {
            lastShowErrorToastTime = System.currentTimeMillis();
        }

        String errorMsg = null;

        String errorCode = error.getErrorCode();

        // These transport codes, -1000 among them, choose the timeout text or the no-network text
        // based on current connectivity.
        if ("-998".equals(errorCode) || "-999".equals(errorCode) || "-1000".equals(errorCode) ||
                "-1001".equals(errorCode)) {
            if (NetworkUtils.isNetworkAvailable()) {
                errorMsg = YeemiaoApp.getInstance().getResources().getString(
                        R.string.connect_time_out);
            } else {
                errorMsg = YeemiaoApp.getInstance().getResources().getString(
                        R.string.network_unavailable);
            }

        } else if ("-1002".equals(errorCode)) { //服务器错误状态
            errorMsg = YeemiaoApp.getInstance().getResources().getString(
                    R.string.server_unavailable);

        } else { //其他错误：包含了json解析异常等
            if (NetworkUtils.isNetworkAvailable()) {
                // A server message is shown as is unless it contains "Exception", so -1003's "Json
                // parse error" appears word for word when the network is up.
                if (!TextUtils.isEmpty(error.getErrorMsg())
                        && !error.getErrorMsg().contains("Exception")) {
                    errorMsg = error.getErrorMsg();
                } else {
                    errorMsg = YeemiaoApp.getInstance().getResources().getString(
                            R.string.server_unavailable);
                }
            } else {
                errorMsg = YeemiaoApp.getInstance().getResources().getString(
                        R.string.network_unavailable);
            }
        }
        if (errorMsg != null) {
            ToastMaster.shortToast(errorMsg);
        }
    }
}
