/*
 * Tracks the pull offset in pixels from POS_START, together with the previous offset, the touch
 * state and the per-move finger delta. PtrFrame feeds it touch coordinates and new positions, and
 * reads thresholds and start checks back from it.
 */
package com.evrodor.common.widget.ptr;

/**
 * Holds the pull offset of a PtrFrame and the offset at which a release starts a refresh.
 */
public class PullIndicator {
    public static final int POS_START = 0;

    private int currentPos = 0;
    private int lastPos = 0;
    private int headerHeight;
    private float ratioOfHeaderHeightToRefresh = 1.2f;
    private float resistance = 1.7f;
    private float lastMoveY;
    private float offsetY;
    private boolean underTouch;
    private int pressedPos;

    public void onPressDown(float x, float y) {
        underTouch = true;
        pressedPos = currentPos;
        lastMoveY = y;
    }

    public void onMove(float x, float y) {
        // The delta is measured since the previous event, not since the press, and is damped by
        // the resistance: a 17px finger move at 1.7 gives 10.
        offsetY = (y - lastMoveY) / resistance;
        lastMoveY = y;
    }

    public void onRelease() {
        underTouch = false;
    }

    public boolean isUnderTouch() {
        return underTouch;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public void setCurrentPos(int current) {
        // lastPos lets PtrFrame recognise the single move that leaves POS_START.
        lastPos = currentPos;
        currentPos = current;
    }

    public int getCurrentPosY() {
        return currentPos;
    }

    public int getLastPosY() {
        return lastPos;
    }

    public void setHeaderHeight(int height) {
        headerHeight = height;
    }

    public int getHeaderHeight() {
        return headerHeight;
    }

    public int getOffsetToRefresh() {
        // Truncated to int: a 100px header at ratio 1.2 gives 120.
        return (int) (headerHeight * ratioOfHeaderHeightToRefresh);
    }

    public void setRatioOfHeaderHeightToRefresh(float ratio) {
        ratioOfHeaderHeightToRefresh = ratio;
    }

    public void setResistance(float resistance) {
        this.resistance = resistance;
    }

    public boolean hasLeftStartPosition() {
        return currentPos > POS_START;
    }

    public boolean isInStartPosition() {
        return currentPos == POS_START;
    }

    public boolean isOverOffsetToRefresh() {
        return currentPos >= getOffsetToRefresh();
    }

    public boolean hasMovedAfterPressedDown() {
        return currentPos != pressedPos;
    }

    public float getCurrentPercent() {
        // A zero height, before the header is measured, yields 0 instead of a division by zero.
        return headerHeight == 0 ? 0 : currentPos * 1f / headerHeight;
    }
}
