/*
 * Playback events, some carrying the current play info: preparation, progress with buffering,
 * failure, pause, resume, end and reset.
 */
package com.evrodor.module.player.contract;

import com.evrodor.module.player.PlayInfo;

public interface PlayerEventListener {
    void onPrepared(PlayInfo playInfo);

    void onProgress(PlayInfo playInfo,int percent, int bufferScale, int progress, int duration);

    void onFailed(String msg);

    void onPaused();

    void onResumed();

    void onEnded();

    void onReset();
}
