/*
 * Adds no state to HError; its own type is what lets the compiler pick ApiCallback's
 * onError(ApiError) overload.
 */
package com.evrodor.yeemiao.network.callback;

import com.evrodor.yeemiao.model.api.HError;

/**
 * The error an older request ends with, as ApiCallback hands it on: the same code and message as
 * the HError that APIExecutor reports.
 */
public class ApiError extends HError {

    public ApiError(String errorCode, String errorMsg) {
        super(errorCode, errorMsg);
    }
}
