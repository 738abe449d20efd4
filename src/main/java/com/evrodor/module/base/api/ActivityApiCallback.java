/*
 * Typed API callback bound to an Activity. It answers four specific server error codes with a
 * contact-service dialog showing the error detail, and leaves every other error to the default
 * handling.
 */
package com.evrodor.module.base.api;

import android.app.Activity;

import com.evrodor.module.base.camera.DialogHelper;

/**
 * 要求Activity参数支持
 */
public abstract class ActivityApiCallback<T> extends TypedApiCallback<T> {

    private static final String SILENT_CODE_1 = "01000090001";
    private static final String SILENT_CODE_2 = "01000080001";
    private static final String SILENT_CODE_3 = "01000100001";
    private static final String SILENT_CODE_4 = "01000010001";

    protected Activity activity; // 请求当前Activity

    public ActivityApiCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(ApiException e) {
        // The dialog is only shown while the activity is not finishing; otherwise, or for any
        // other code, the inherited onError runs.
        if ((SILENT_CODE_1.equals(e.getCode())
                || SILENT_CODE_2.equals(e.getCode())
                || SILENT_CODE_3.equals(e.getCode())
                || SILENT_CODE_4.equals(e.getCode()))
                && activity != null && !activity.isFinishing()) {

            // 弹窗提示错误信息
            DialogHelper.showContactServiceDialog(activity, e.getDetail());

        } else {
            super.onError(e);
        }
    }

}
