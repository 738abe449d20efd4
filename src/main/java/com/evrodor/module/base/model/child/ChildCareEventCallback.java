/*
 * Wraps another child-care LoadCallback and passes start, cancel and finish through to it. On
 * finish it first fires child event 3002 when sendEvent is set. It then clears its own fields, so
 * it works only once.
 */
package com.evrodor.module.base.model.child;

import com.evrodor.module.base.model.vo.Child;

public class ChildCareEventCallback implements LoadCallback<ChildCareResult> {

    private Child child;
    private LoadCallback<ChildCareResult> delegate;
    private boolean sendEvent;

    public ChildCareEventCallback(Child child, LoadCallback<ChildCareResult> delegate, boolean sendEvent) {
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
    public void onFinish(ChildCareResult result) {
        complete(result);
    }

    /**
     * With the fields nulled and sendEvent reset, any later call fires no event and reaches no
     * delegate, and the child and delegate are no longer referenced.
     */
    public void complete(ChildCareResult result) {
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
