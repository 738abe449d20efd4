package com.evrodor.common.widget.ptr;

/**
 * Listener of a PtrFrame's pull states, for headers that draw them.
 */
public interface PullHandler {

    void onReset(PtrFrame frame);

    void onPrepare(PtrFrame frame);

    void onBegin(PtrFrame frame);

    void onComplete(PtrFrame frame);

    void onPositionChange(PtrFrame frame, boolean isUnderTouch, byte status, PullIndicator indicator);
}
