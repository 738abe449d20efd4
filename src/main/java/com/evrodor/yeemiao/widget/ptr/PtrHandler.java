package com.evrodor.yeemiao.widget.ptr;

import android.view.View;

/**
 * PtrHandler is used to decide whether a refresh can start and to start it
 *
 */
public interface PtrHandler {

    /**
     * Called once a pull has passed the refresh threshold; the handler starts loading and later
     * completes the frame.
     */
    public void onRefreshBegin(final PtrFrameLayout frame);

    /**
     * Check if the frame can do pull-ui. 1. If content view can be scroll up,
     * don't do pull-ui. 2. If content view cannot be scroll up, do pull-ui.
     * <p/>
     * If it is at the top of AbsListView and the first child's top has a gap
     * with the top of AbsListView, it can not be scroll up.
     * <p/>
     * 默认情况下，如果头部不可见，则此时content view不可scroll up,需要进行pull-ui,否则，不能pull-ui
     * 但是如果content view的内容列表中的项目高度小于列表框，或者列表没有项目，则即使content view头部可见，也应该进行pull-ui
     * 此时需要对此方法进行重写来补充功能 注：content view的头部是否可见，是根据content view的 getScrollY方法来进行判断的
     *
     * @param frame
     * @param content 所监听的content view
     * @param header  头部view
     * @return
     */
    public boolean checkCanDoRefresh(final PtrFrameLayout frame, final View content, final View header);
}
