// Stand-in for NiceVideoPlayer's com.xiao.nicevideoplayer.NiceVideoPlayerManager (no registry serves it): keeps
// the player that is playing, so that back press leaves full screen and screens can release it.
package com.xiao.nicevideoplayer;

public class NiceVideoPlayerManager {
    private static NiceVideoPlayerManager instance;
    private NiceVideoPlayer currentPlayer;

    private NiceVideoPlayerManager() {
    }

    public static synchronized NiceVideoPlayerManager instance() {
        if (instance == null) {
            instance = new NiceVideoPlayerManager();
        }
        return instance;
    }

    public NiceVideoPlayer getCurrentNiceVideoPlayer() {
        return currentPlayer;
    }

    public void setCurrentNiceVideoPlayer(NiceVideoPlayer player) {
        if (currentPlayer != player && currentPlayer != null && player != null) {
            currentPlayer.release();
        }
        currentPlayer = player;
    }

    public void suspendNiceVideoPlayer() {
        if (currentPlayer != null && currentPlayer.isPlaying()) {
            currentPlayer.pause();
        }
    }

    public void resumeNiceVideoPlayer() {
        if (currentPlayer != null && currentPlayer.isPaused()) {
            currentPlayer.restart();
        }
    }

    public void releaseNiceVideoPlayer() {
        if (currentPlayer != null) {
            currentPlayer.release();
            currentPlayer = null;
        }
    }

    /** Leaves full screen if the current player is in it; true when the back press was used. */
    public boolean onBackPressd() {
        // Only full screen is left here; the library's back press also leaves tiny-window mode.
        return currentPlayer != null && currentPlayer.isFullScreen() && currentPlayer.exitFullScreen();
    }
}
