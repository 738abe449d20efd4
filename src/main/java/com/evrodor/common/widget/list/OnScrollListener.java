/*
 * Callback for a scroll, given as a direction and a distance.
 */
package com.evrodor.common.widget.list;

public interface OnScrollListener {
    /**
     * 滚动回调
     */
    void onScroll(int direction, int distance);
}
