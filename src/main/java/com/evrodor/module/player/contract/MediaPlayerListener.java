/*
 * Callbacks for reporting player state, video size, progress with buffering, mute, seek
 * completion, view hiding and lifecycle steps.
 */
package com.evrodor.module.player.contract;

public interface MediaPlayerListener {
    void onStateChanged(int newState);

    void onSizeChanged(int width, int height);

    void onProgressChanged(int percent, int bufferScale, int progress, int duration);

    void onMuteChanged(boolean isMuted);

    void onSeekComplete(int progress, int duration);

    void onViewHidden();

    void onStart();

    void onRestart();

    void onStop();

    void onRelease();
}
