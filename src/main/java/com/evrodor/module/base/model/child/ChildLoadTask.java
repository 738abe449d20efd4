package com.evrodor.module.base.model.child;

import com.evrodor.module.base.model.vo.Child;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Shares one load among many callbacks; callbacks added while a load is running join it instead of
 * starting another.
 */
public abstract class ChildLoadTask<T> {

    /**
     * The copy-on-write list lets complete remove callbacks while it iterates and lets callbacks
     * be added during delivery.
     */
    private final CopyOnWriteArrayList<LoadCallback<T>> callbacks;

    boolean loading = false;
    final Child child;

    public ChildLoadTask(Child child) {
        this.child = child;
        callbacks = new CopyOnWriteArrayList<>();
    }

    private void dispatch(LoadCallback<T> callback) {
        // The same callback instance is kept only once, so it is finished once per load.
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
        // A callback that joins a load already running gets onCancel instead of onStart, but it
        // still stays registered for onFinish.
        if (loading) {
            if (callback != null) {
                callback.onCancel();
            }
        } else {
            if (callback != null) {
                callback.onStart();
            }
        }
    }

    public void addCallback(LoadCallback<T> callback) {
        dispatch(callback);
        // Only the first caller of a load starts the work; subtasks must clear loading before
        // calling complete.
        if (!loading) {
            loading = true;
            start();
        }
    }

    abstract void start();

    void complete(T result) {
        // Each callback is removed before it is called, so the list is empty for the next load
        // and a callback can add itself again from onFinish.
        for (LoadCallback<T> callback : callbacks) {
            callbacks.remove(callback);
            callback.onFinish(result);
        }
    }
}
