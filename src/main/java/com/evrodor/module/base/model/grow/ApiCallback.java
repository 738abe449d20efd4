/*
 * Same bridge as ActivityResultApiCallback, but over TypedApiCallback and with no activity.
 * Response data goes to onSuccess with DEFAULT_CODE and fromCache false, and errors pass their
 * detail to onFail.
 */
package com.evrodor.module.base.model.grow;

import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;

public class ApiCallback<T> extends TypedApiCallback<T> {

    private ResultCallback<T> callback;

    @Override
    public void onSuccess(ApiResponse<T> response) {
        handleResponse(response);
    }

    public ApiCallback(ResultCallback<T> callback) {
        this.callback = callback;
    }

    /**
     * The response is read only when a callback is set.
     */
    public void handleResponse(ApiResponse<T> response) {
        if (callback != null) {
            callback.onSuccess(ResultCallback.DEFAULT_CODE, response.getData(), false);
        }
    }

    @Override
    public void onError(ApiException e) {
        if (callback != null) {
            callback.onFail(ResultCallback.DEFAULT_CODE, e.getDetail());
        }
    }
}
