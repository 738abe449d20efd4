package com.evrodor.common.widget;

/**
 * 播放状态回调 (视频控制器与音频播放视图共用)
 */
public interface PlayControlListener {
    /**
     * @param state   播放状态 (NiceVideoPlayer.STATE_*)
     * @param message 附加信息, 出错时为错误信息
     */
    void onPlayStateChanged(int state, String message);

    /**
     * @param screenMode 屏幕模式 (10 小屏, 11 全屏)
     */
    void onScreenModeChanged(int screenMode);
}
