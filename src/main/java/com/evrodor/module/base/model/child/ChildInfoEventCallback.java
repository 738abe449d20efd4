/*
 * Wraps a child-detail LoadCallback and passes start, cancel and finish through to it. On finish
 * it first fires child event 3002 when sendEvent is set, then calls the delegate.
 */
package com.evrodor.module.base.model.child;

import com.evrodor.module.base.model.vo.Child;

public class ChildInfoEventCallback implements LoadCallback<ChildCareState> {

    private Child child;
    private LoadCallback<ChildCareState> delegate;
    private boolean sendEvent;

    public ChildInfoEventCallback(Child child, LoadCallback<ChildCareState> delegate, boolean sendEvent) {
        this.child = child;
        this.delegate = delegate;
        this.sendEvent = sendEvent;
    }

    @Override
    public void onStart() {
        if (delegate != null) {
            delegate.onStart();
        }
    }

    @Override
    public void onCancel() {
        if (delegate != null) {
            delegate.onCancel();
        }
    }

    @Override
    public void onFinish(ChildCareState result) {
        complete(result);
    }

    /**
     * Clearing the fields after the first finish makes any later call do nothing and drops the
     * references to the child and the delegate.
     */
    public void complete(ChildCareState result) {
        if (sendEvent) {
            child.sentChildInfoEvent(3002);
        }
        if (delegate != null) {
            delegate.onFinish(result);
        }
        child = null;
        delegate = null;
        sendEvent = false;
    }

}
