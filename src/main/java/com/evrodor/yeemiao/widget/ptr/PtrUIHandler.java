package com.evrodor.yeemiao.widget.ptr;

import com.evrodor.yeemiao.widget.ptr.indicator.PtrIndicator;

/**
 * The ui handler interface to update view by PtrFrame position change.
 *
 */
public interface PtrUIHandler {

    /**
     * Called when the frame returns to its initial state after a refresh or a cancelled pull.
     */
    public void onUIReset(PtrFrameLayout frame);

    public void onUIRefreshPrepare(PtrFrameLayout frame);

    public void onUIRefreshBegin(PtrFrameLayout frame);

    public void onUIRefreshComplete(PtrFrameLayout frame);

    /**
     * Called on every header offset change; status is the frame's current state code.
     */
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator);
}
