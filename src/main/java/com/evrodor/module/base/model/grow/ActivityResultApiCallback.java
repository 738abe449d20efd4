/*
 * Adapts the activity-bound API callback to a ResultCallback. Success passes the response data and
 * error passes the exception detail, both with DEFAULT_CODE, and success also sets fromCache to
 * false. A null ResultCallback turns both paths into no-ops.
 */
package com.evrodor.module.base.model.grow;

import android.app.Activity;

import com.evrodor.module.base.api.ActivityApiCallback;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.response.ApiResponse;

public class ActivityResultApiCallback<T> extends ActivityApiCallback {
    private ResultCallback<T> callback;

    @Override
    public void onSuccess(Object response) {
        // The response arrives untyped and is cast to ApiResponse before its data is read.
        handleResponse((ApiResponse) response);
    }

    public ActivityResultApiCallback(Activity activity, ResultCallback<T> callback) {
        super(activity);
        this.callback = callback;
    }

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
