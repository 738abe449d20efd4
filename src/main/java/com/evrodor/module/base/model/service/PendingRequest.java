package com.evrodor.module.base.model.service;

import java.util.ArrayList;
import java.util.List;

/**
 * One request that several callers wait on: the first caller marks it requesting and starts the
 * load, later callers only add their callback; the result goes to every waiting callback once, and
 * the time of the last result lets callers serve a cache for a while.
 */
public class PendingRequest<T> {

    public static final int CODE_SUCCESS = 0;
    /**
     * Code of a failure that has no server code (the callers pass the server's message with it).
     */
    public static final int CODE_FAIL = 1000000;
    public static final int CODE_PARAM_ERROR = -1;

    public interface Callback<T> {
        void onSuccess(int code, T data, boolean fromCache);

        void onError(int code, String message);

        /**
         * The same answer as onSuccess, under the name some callers use.
         */
        default void onResult(int code, T data, boolean fromCache) {
            onSuccess(code, data, fromCache);
        }

        /**
         * The same answer as onError, under the name some callers use.
         */
        default void onFail(int code, String message) {
            onError(code, message);
        }
    }

    private final List<Callback<T>> callbacks = new ArrayList<>();
    private boolean requesting;
    private long lastRequestTime;

    public synchronized void addCallback(Callback<T> callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public synchronized void removeCallback(Callback<T> callback) {
        callbacks.remove(callback);
    }

    public synchronized boolean isRequesting() {
        return requesting;
    }

    public synchronized void markRequesting() {
        requesting = true;
    }

    /**
     * When the last result came (0 before any, or after a reset).
     */
    public synchronized long getLastRequestTime() {
        return lastRequestTime;
    }

    private synchronized List<Callback<T>> finish(boolean success) {
        requesting = false;
        if (success) {
            lastRequestTime = System.currentTimeMillis();
        }
        List<Callback<T>> list = new ArrayList<>(callbacks);
        callbacks.clear();
        return list;
    }

    public void onSuccess(int code, T data, boolean fromCache) {
        for (Callback<T> callback : finish(true)) {
            callback.onSuccess(code, data, fromCache);
        }
    }

    public void onError(int code, String message) {
        for (Callback<T> callback : finish(false)) {
            callback.onError(code, message);
        }
    }

    public void complete(T data, boolean fromCache) {
        onSuccess(CODE_SUCCESS, data, fromCache);
    }

    public void fail(String message) {
        onError(CODE_FAIL, message);
    }

    /**
     * Forgets the last result and any waiting callbacks, so the next caller loads again.
     */
    public synchronized void reset() {
        requesting = false;
        lastRequestTime = 0;
        callbacks.clear();
    }

    public static <T> void deliver(Callback<T> callback, int code, T data, boolean fromCache) {
        if (callback != null) {
            callback.onSuccess(code, data, fromCache);
        }
    }

    public static <T> void deliver(Callback<T> callback, T data, boolean fromCache) {
        deliver(callback, CODE_SUCCESS, data, fromCache);
    }

    /**
     * Nothing to load (no id): the caller gets an empty result.
     */
    public static <T> void deliverEmpty(Callback<T> callback) {
        deliver(callback, CODE_SUCCESS, null, false);
    }

    public static <T> void notifyParamError(Callback<T> callback) {
        if (callback != null) {
            callback.onError(CODE_PARAM_ERROR, "参数错误");
        }
    }
}
