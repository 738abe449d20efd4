/*
 * Collects the ResultCallbacks waiting on one load and fans a single result out to all of them. It
 * then empties the list, so each registration fires at most once. Callers mark a load with
 * startLoading, and success or failure clears that flag. Only success records the finish time,
 * which reset sets back to -1. Static helpers deliver to one callback without touching the
 * dispatcher's state.
 */
package com.evrodor.module.base.model.grow;

import java.util.concurrent.CopyOnWriteArrayList;

public class CallbackDispatcher<E> {
    /**
     * Copy-on-write lets a callback add or remove registrations while a dispatch loop iterates
     * over a snapshot.
     */
    public CopyOnWriteArrayList<ResultCallback<E>> callbacks = new CopyOnWriteArrayList<>();
    private boolean loading;
    /**
     * -1 means no successful load has happened since creation or the last reset.
     */
    private long startTime = -1;

    public void addCallback(ResultCallback<E> callback) {
        if (callback != null && !this.callbacks.contains(callback)) {
            this.callbacks.add(callback);
        }
    }

    public void removeCallback(ResultCallback<E> callback) {
        if (callback != null) {
            this.callbacks.remove(callback);
        }
    }

    public void dispatchSuccess(E data, boolean fromCache) {
        this.dispatchSuccess(ResultCallback.DEFAULT_CODE, data, fromCache);
    }

    /**
     * A null result becomes a failure with NULL_DATA_CODE and a null message. For example,
     * dispatchSuccess(5, null, false) calls onFail(1100000, null).
     */
    public void dispatchSuccess(int code, E data, boolean fromCache) {
        // 数据为空时按失败通知
        if (data == null) {
            this.dispatchFail(ResultCallback.NULL_DATA_CODE, null);
        } else {
            notifySuccess(code, data, fromCache);
        }
    }

    public void notifySuccess(E data, boolean fromCache) {
        this.notifySuccess(ResultCallback.DEFAULT_CODE, data, fromCache);
    }

    /**
     * Unlike dispatchSuccess, this method delivers even a null result.
     */
    public void notifySuccess(int code, E data, boolean fromCache) {
        for (ResultCallback<E> callback : this.callbacks) {
            callback.onSuccess(code, data, fromCache);
        }
        loading = false;
        startTime = System.currentTimeMillis();
        // Callbacks that a listener adds during the loop are also cleared here without being
        // notified.
        clearCallbacks();
    }

    public static <T> void dispatchSuccess(ResultCallback<T> callback, T data, boolean fromCache) {
        CallbackDispatcher.dispatchSuccess(callback, ResultCallback.DEFAULT_CODE, data, fromCache);
    }

    public static <T> void dispatchSuccess(ResultCallback<T> callback, int code, T data, boolean fromCache) {
        if (callback != null) {
            callback.onSuccess(code, data, fromCache);
        }
    }

    public static void dispatchFail(ResultCallback callback) {
        CallbackDispatcher.dispatchFail(callback, ResultCallback.DEFAULT_CODE);
    }

    public static void dispatchFail(ResultCallback callback, int code) {
        if (callback != null) {
            callback.onFail(code, null);
        }
    }

    public void dispatchFail() {
        this.dispatchFail(ResultCallback.DEFAULT_CODE, null);
    }

    public void dispatchFail(String msg) {
        this.dispatchFail(ResultCallback.DEFAULT_CODE, msg);
    }

    /**
     * startTime is left unchanged, so it still shows the time of the last success.
     */
    public void dispatchFail(int code, String msg) {
        for (ResultCallback<E> callback : this.callbacks) {
            callback.onFail(code, msg);
        }
        loading = false;
        clearCallbacks();
    }

    public void clearCallbacks() {
        this.callbacks.clear();
    }

    public boolean isLoading() {
        return loading;
    }

    public long getStartTime() {
        return startTime;
    }

    public void startLoading() {
        loading = true;
    }

    public void reset() {
        loading = false;
        startTime = -1;
    }
}
