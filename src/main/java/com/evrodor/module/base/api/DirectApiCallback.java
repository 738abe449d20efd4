/*
 * Calls the listener directly on the thread that ran the request, with no thread switch or dialog.
 * ApiClient.execute uses it synchronously, and enqueue uses it on OkHttp's thread.
 */
package com.evrodor.module.base.api;

import com.evrodor.module.base.api.response.ApiResponse;

/**
 * 以对象形式返回
 *
 */
public class DirectApiCallback extends ApiCallback {

    DirectApiCallback(ApiListener listener) {
        super(listener);
    }

    @Override
    protected void dispatchSuccess(ApiResponse apiResponse) {
        listener.onSuccess(apiResponse);
    }

    @Override
    protected void dispatchError(String code, String error) {
        listener.onError(new ApiException(code, error));
    }

    @Override
    protected void release() {
        listener = null;
    }
}
