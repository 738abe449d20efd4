/*
 * Base callback for API requests: onSuccess must be implemented, and onError shows the error
 * through NetErrorHandler by default. The finishing-activity variants and onFinish do nothing
 * unless overridden.
 */
package com.evrodor.module.base.api;

import com.evrodor.common.util.NetErrorHandler;

/**
 * API回调接口
 *
 */
public abstract class ApiListener<T> {

    public void onError(ApiException e) {
        // 默认显示一个错误
        showErrorToast(e);
    }

    private void showErrorToast(ApiException e) {
        // 系统默认错误
        NetErrorHandler.showError(e);
    }

    public abstract void onSuccess(T t);

    public void onComplete(T t) {
    }

    public void onSuccessWhenActivityFinishing(T t) {
    }

    public void onErrorWhenActivityFinishing(ApiException e) {
    }

    public void onFinish() {
    }
}
