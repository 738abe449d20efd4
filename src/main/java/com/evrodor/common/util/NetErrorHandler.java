package com.evrodor.common.util;

import android.text.TextUtils;

import com.evrodor.module.base.api.ApiException;
import com.evrodor.yeemiao.R;

/**
 * Turns an ApiException into one toast: network errors map to one of two string resources by
 * current connectivity, invalid responses to another, and other errors show the server's detail
 * text unless it is empty or mentions an exception.
 */
public class NetErrorHandler {

    private static long lastToastTime;

    public static void showError(ApiException exxception) {
        // 屏蔽短时间的重复错误
        if (System.currentTimeMillis() - lastToastTime > 2000) {
            lastToastTime = System.currentTimeMillis();
            if (exxception.isNetworkError()) {
                if (NetworkUtils.isNetworkAvailable()) {
                    ToastUtils.showToast(R.string.ec);
                } else {
                    ToastUtils.showToast(R.string.ks);
                }
            } else if (exxception.isInvalidResponse()) {
                ToastUtils.showToast(R.string.oi);
            } else {
                if (NetworkUtils.isNetworkAvailable()) {
                    // 如果后台出错，前台显示Exception错误
                    // 不应该出现的情况
                    if (!TextUtils.isEmpty(exxception.getDetail())
                            && !exxception.getDetail().contains("Exception")) {
                        ToastUtils.showToast(exxception.getDetail());
                    } else {
                        ToastUtils.showToast(R.string.oi);
                    }
                } else {
                    ToastUtils.showToast(R.string.ks);
                }
            }
        }
    }
}
