/*
 * Collects callbacks for one shared load and records when the last network answer arrived. A
 * manager queues callers with addCallback, marks the request with startLoading, and ends it with
 * notifySuccess or notifyError, which answer every queued caller with the same result. The list,
 * the loading flag and the timestamp are guarded by the instance's lock. The callbacks themselves
 * run after the lock is released, on a copy of the list. The static call helpers answer one caller
 * directly without touching any queue.
 */
package com.evrodor.module.base.manager;

import java.util.ArrayList;
import java.util.List;

/**
 * The callers waiting for one load of a manager: callbacks queue here while the single request
 * is in flight and are all answered when it completes. It also keeps when the data was last
 * loaded, so the managers can answer from their cache while it is fresh.
 */
public class ManagerCallbacks<T> {

    /**
     * The "what" passed to callbacks answered without a request of their own.
     */
    public static final int DEFAULT_WHAT = 1000000;

    public interface LoadCallback<T> {
        void onSuccess(int what, T result, boolean isCache);

        void onFail(int what, String message);
    }

    /**
     * Callers waiting for the current load. The list is emptied each time a load ends.
     */
    private final List<LoadCallback<T>> callbacks = new ArrayList<>();
    private boolean loading;
    /**
     * Milliseconds from System.currentTimeMillis, or 0 when stale or never loaded.
     */
    private long lastUpdateTime;

    /**
     * A null callback is not queued.
     */
    public synchronized void addCallback(LoadCallback<T> callback) {
        // contains relies on equals, so queuing the same callback twice still answers it once.
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public synchronized int getPendingCount() {
        return callbacks.size();
    }

    public synchronized boolean isLoading() {
        return loading;
    }

    /**
     * Sets the flag whatever its state; whether a request is already in flight has to be checked
     * with isLoading beforehand.
     */
    public synchronized void startLoading() {
        loading = true;
    }

    /**
     * Time of the last load answered from the network, 0 before the first one.
     */
    public synchronized long getLastUpdateTime() {
        return lastUpdateTime;
    }

    /**
     * Marks the data stale, so the next load goes to the network.
     */
    public synchronized void invalidate() {
        // Leaves the queue and the loading flag alone, so a load already in flight still answers
        // its callers.
        lastUpdateTime = 0;
    }

    /**
     * Drops the waiting callbacks and the load state.
     */
    public synchronized void reset() {
        callbacks.clear();
        loading = false;
        lastUpdateTime = 0;
    }

    public void notifySuccess(T result, boolean isCache) {
        notifySuccess(DEFAULT_WHAT, result, isCache);
    }

    /**
     * Ends the load and answers every waiting callback once; a result that is not from the cache
     * renews the update time.
     */
    public void notifySuccess(int what, T result, boolean isCache) {
        // finish runs first, under the lock, and returns a copy, so callbacks run without the
        // lock. A callback that re-queues itself waits for the next load instead of being answered
        // again in this loop.
        for (LoadCallback<T> callback : finish(!isCache)) {
            callback.onSuccess(what, result, isCache);
        }
    }

    public void notifyError(int what, String message) {
        // A failure ends the load but never renews lastUpdateTime, so the data stays as stale as
        // before.
        for (LoadCallback<T> callback : finish(false)) {
            callback.onFail(what, message);
        }
    }

    public void notifyError() {
        notifyError(DEFAULT_WHAT, null);
    }

    /**
     * Clearing the flag, stamping the time and taking the list happen in one locked step. A
     * callback added after it is not answered by this result.
     */
    private synchronized List<LoadCallback<T>> finish(boolean updated) {
        loading = false;
        if (updated) {
            lastUpdateTime = System.currentTimeMillis();
        }
        List<LoadCallback<T>> waiting = new ArrayList<>(callbacks);
        callbacks.clear();
        return waiting;
    }

    /**
     * Answers one callback directly; a null callback is skipped.
     */
    public static <T> void callSuccess(LoadCallback<T> callback, T result, boolean isCache) {
        callSuccess(callback, DEFAULT_WHAT, result, isCache);
    }

    public static <T> void callSuccess(LoadCallback<T> callback, int what, T result, boolean isCache) {
        if (callback != null) {
            callback.onSuccess(what, result, isCache);
        }
    }

    /**
     * Answers a callback whose request names nothing to load: a success without data.
     */
    public static <T> void callEmpty(LoadCallback<T> callback) {
        // what is DEFAULT_WHAT, the result is null and isCache is false. The update time is not
        // touched, because no queue is involved.
        callSuccess(callback, DEFAULT_WHAT, null, false);
    }
}
