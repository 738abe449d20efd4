package com.evrodor.module.base.model.service;

import com.evrodor.module.base.manager.ManagerCallbacks;

/**
 * Callback of a data load: onSuccess(what, data, fromCache) or onFail(what, message). It is the
 * managers' load callback under the name the screens use, and the services' pending-request
 * callback too (their onError is the same answer as onFail).
 */
public interface DataCallback<T> extends ManagerCallbacks.LoadCallback<T>, PendingRequest.Callback<T> {

    @Override
    void onFail(int what, String message);

    @Override
    default void onError(int code, String message) {
        onFail(code, message);
    }
}
