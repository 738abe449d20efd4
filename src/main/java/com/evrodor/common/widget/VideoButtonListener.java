package com.evrodor.common.widget;

/**
 * 视频控制器按钮点击的统计回调
 */
public interface VideoButtonListener {
    /**
     * 点击了暂停状态下的播放按钮 (开始或继续播放)
     */
    void reportPauseClick();

    /**
     * 点击了播放中的按钮 (停止播放)
     */
    void reportCloseClick();
}
