/*
 * Adapts an untyped LoadCallback into a LoadCallback of ChildCareState. Start and cancel pass
 * straight through. Finish may first raise event 3002 on the child and then forwards the state,
 * and finishing clears every field.
 */
package com.evrodor.module.base.model.child;

import com.evrodor.module.base.model.vo.Child;

public class ChildCareSyncCallback implements LoadCallback {

    private LoadCallback<ChildCareState> listener;
    private boolean sendEvent;
    private Child child;

    public ChildCareSyncCallback(Child child, LoadCallback<ChildCareState> listener, boolean sendEvent) {
        this.child = child;
        this.listener = listener;
        this.sendEvent = sendEvent;
    }

    @Override
    public void onStart() {
        if (listener != null) {
            listener.onStart();
        }
    }

    @Override
    public void onFinish(Object t) {
        // Casts the untyped result, so anything that is not a ChildCareState throws a
        // ClassCastException.
        handleSyncResult((ChildCareState) t);
    }

    @Override
    public void onCancel() {
        if (listener != null) {
            listener.onCancel();
        }
    }

    public void handleSyncResult(ChildCareState t) {
        if (sendEvent) {
            child.sentChildInfoEvent(3002);
        }
        if (listener != null) {
            listener.onFinish(t);
        }
        // Once the fields are cleared, a second finish does nothing, because sendEvent is false
        // and listener is null.
        child = null;
        listener = null;
        sendEvent = false;
    }
}
