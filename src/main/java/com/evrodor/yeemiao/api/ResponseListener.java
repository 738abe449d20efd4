/*
 * Base callback for API results: subclasses implement onSuccess, while the default onError turns a
 * failure code into one toast. Codes -998 to -1001 show a timeout or no-network message depending
 * on connectivity, and -1002 shows server-unavailable. Other codes show the server's message when
 * it is non-empty and does not contain "Exception".
 */
package com.evrodor.yeemiao.api;

import android.text.TextUtils;

import com.evrodor.yeemiao.R;
import com.evrodor.module.base.YeemiaoApp;
import com.evrodor.common.util.NetworkUtils;
import com.evrodor.yeemiao.util.ToastMaster;

public abstract class ResponseListener<T> {
    public void onComplete(T response) {
    }

    /**
     * Static, so the throttle is shared by every listener instance.
     */
    private static long lastShowErrorToastTime = 0l;

    public void onError(HError e) {
        // Errors within 2000 ms of the last shown toast are dropped without resetting the timer: a
        // toast at 0 ms is shown, one at 1500 ms is skipped and one at 2100 ms is shown.
        if (System.currentTimeMillis() - lastShowErrorToastTime < 2000) {
            return;
        }
        lastShowErrorToastTime = System.currentTimeMillis();
        String msg = null;
        if ("-998".equals(e.getErrorCode()) || "-999".equals(e.getErrorCode()) || "-1000".equals(e.getErrorCode()) || "-1001".equals(e.getErrorCode())) {
            if (NetworkUtils.isNetworkAvailable()) {
                msg = YeemiaoApp.getInstance().getResources().getString(R.string.connect_time_out);
            } else {
                msg = YeemiaoApp.getInstance().getResources().getString(R.string.network_unavailable);
            }
        } else if ("-1002".equals(e.getErrorCode())) {
            msg = YeemiaoApp.getInstance().getResources().getString(R.string.server_unavailable);
        } else {
            if (NetworkUtils.isNetworkAvailable()) {
                if (!TextUtils.isEmpty(e.getErrorMsg()) && !e.getErrorMsg().contains("Exception")) {
                    msg = e.getErrorMsg();
                } else {
                    msg = YeemiaoApp.getInstance().getResources().getString(R.string.server_unavailable);
                }
            } else {
                msg = YeemiaoApp.getInstance().getResources().getString(R.string.network_unavailable);
            }
        }

        if (msg != null) {
            ToastMaster.longToast(msg);
        }
    }

    public void onCancel() {

    }

    public abstract void onSuccess(T response);
}
