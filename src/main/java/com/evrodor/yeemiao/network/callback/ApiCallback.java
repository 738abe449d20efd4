/*
 * Routes every HError to an onError(ApiError) overload, so subclasses need to override only that
 * one. An error that already is an ApiError passes through as it is; any other is copied by code
 * and message.
 */
package com.evrodor.yeemiao.network.callback;

import com.evrodor.yeemiao.model.api.HError;
import com.evrodor.yeemiao.model.api.ResponseListener;

/**
 * A ResponseListener whose errors arrive as ApiError. The default onError(ApiError) shows the
 * error as ResponseListener does.
 */
public abstract class ApiCallback<T> extends ResponseListener<T> {

    @Override
    public void onError(HError error) {
        onError(error instanceof ApiError ? (ApiError) error : new ApiError(error.getErrorCode(), error.getErrorMsg()));
    }

    public void onError(ApiError error) {
        // The super call reaches ResponseListener's onError(HError) directly; a plain
        // onError(error) here would resolve to this overload again and never return.
        super.onError(error);
    }
}
