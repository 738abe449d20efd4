/*
 * Contract shared by ExoMediaPlayer, which drives the engine, and PlayService, which wraps it with
 * media and seek bookkeeping and calls the same methods on its player after its own checks.
 */
package com.evrodor.module.player;

import com.evrodor.module.player.contract.MediaPlayerListener;

public interface PlayerControl {
    /**
     * 初始化player
     */
    void initPlayer();

    /**
     * 释放资源，此后不能继续使用player
     */
    void release();

    /**
     * 重置状态
     */
    void reset();

    /**
     * 播放或暂停，用于播放器状态切换
     */
    void togglePlayPause();

    /**
     * 设置播放位置
     */
    void seekTo(long timeMS);

    /**
     * 播放之前设置的媒体资源，若未设置，则不播放
     */
    void play();

    /**
     * 播放指定的媒体资源
     */
    void playMedia(PlayInfo playInfo);

    /**
     * 播放某个url，先判断是否位于暂停状态，若是，则恢复播放，否则重新播放
     *
     * @return false代表重新播放
     */
    boolean resume(PlayInfo playInfo);

    /**
     * 暂停播放
     */
    void pause();

    /**
     * 不改变按钮的状态的同时暂停播放
     */
    void setPausedSilently(boolean pausedSilently);

    /**
     * PlayService passes itself here, and its own implementation ignores the argument.
     */
    void setMediaPlayerListener(MediaPlayerListener listener);

    boolean isActive();

    boolean isPlaying();

    boolean isIdle();

    boolean isPaused();

    void setNeedMute(boolean mute);

    void setSpeedPlaying(float speed);

    float getCurrentSpeed();

    /**
     * 停止播放
     */
    void stopPlayback();

}
