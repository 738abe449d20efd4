// Stand-in for NiceVideoPlayer's com.xiao.nicevideoplayer.NiceVideoPlayer (no registry serves it): a plain video player view. No video is decoded or
// drawn: the view holds its controller and keeps the player state (idle, playing, paused) and
// mode (normal, full screen) as the library does, telling the controller and the state listener
// of each change. setPlayerType chooses the engine in the library; here it is only recorded.
package com.xiao.nicevideoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.Map;

public class NiceVideoPlayer extends FrameLayout {
    public static final int TYPE_IJK = 111;
    public static final int TYPE_NATIVE = 222;

    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_BUFFERING_PLAYING = 5;
    public static final int STATE_BUFFERING_PAUSED = 6;
    public static final int STATE_COMPLETED = 7;

    public static final int MODE_NORMAL = 10;
    public static final int MODE_FULL_SCREEN = 11;
    public static final int MODE_TINY_WINDOW = 12;


    private int playerType = TYPE_IJK;
    private int currentState = STATE_IDLE;
    private int currentMode = MODE_NORMAL;
    private String url;
    private Map<String, String> headers;
    private long position;
    private NiceVideoPlayerController controller;

    public NiceVideoPlayer(Context context) {
        this(context, null);
    }

    public NiceVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlayerType(int playerType) {
        this.playerType = playerType;
    }

    public void setController(NiceVideoPlayerController controller) {
        if (this.controller != null) {
            removeView(this.controller);
        }
        this.controller = controller;
        controller.reset();
        controller.setNiceVideoPlayer(this);
        addView(controller, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setUp(String url, Map<String, String> headers) {
        this.url = url;
        this.headers = headers;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Goes straight to playing here and opens no media player; the library first creates and
     * prepares its media player, and reaches playing only once preparation ends.
     */
    public void start() {
        if (url == null) {
            return;
        }
        NiceVideoPlayerManager.instance().setCurrentNiceVideoPlayer(this);
        setState(STATE_PLAYING);
    }

    public void pause() {
        if (currentState == STATE_PLAYING || currentState == STATE_BUFFERING_PLAYING) {
            setState(STATE_PAUSED);
        }
    }

    public void restart() {
        if (currentState == STATE_PAUSED || currentState == STATE_COMPLETED || currentState == STATE_ERROR) {
            setState(STATE_PLAYING);
        }
    }

    /**
     * Only records the position here; the library seeks its media player to it.
     */
    public void seekTo(long pos) {
        position = pos;
    }

    public boolean isIdle() {
        return currentState == STATE_IDLE;
    }

    public boolean isPlaying() {
        return currentState == STATE_PLAYING;
    }

    public boolean isPaused() {
        return currentState == STATE_PAUSED;
    }

    public boolean isFullScreen() {
        return currentMode == MODE_FULL_SCREEN;
    }

    public boolean isNormal() {
        return currentMode == MODE_NORMAL;
    }

    public long getCurrentPosition() {
        return position;
    }

    /**
     * Always 0 in this stub; the library answers its media player's duration.
     */
    public long getDuration() {
        return 0;
    }

    /**
     * Only the mode changes here; the library also moves the player into the activity's content
     * view and turns the screen to landscape.
     */
    public void enterFullScreen() {
        setMode(MODE_FULL_SCREEN);
    }

    public boolean exitFullScreen() {
        if (currentMode == MODE_FULL_SCREEN) {
            setMode(MODE_NORMAL);
            return true;
        }
        return false;
    }

    /** Releases the player: back to idle and normal mode, position 0. */
    public void release() {
        if (currentMode == MODE_FULL_SCREEN) {
            setMode(MODE_NORMAL);
        }
        position = 0;
        setState(STATE_IDLE);
        if (controller != null) {
            controller.reset();
        }
        if (NiceVideoPlayerManager.instance().getCurrentNiceVideoPlayer() == this) {
            NiceVideoPlayerManager.instance().setCurrentNiceVideoPlayer(null);
        }
    }

    private void setState(int state) {
        if (currentState == state) {
            return;
        }
        currentState = state;
        if (controller != null) {
            controller.onPlayStateChanged(state);
        }

    }

    private void setMode(int mode) {
        currentMode = mode;
        if (controller != null) {
            controller.onPlayModeChanged(mode);
        }

    }
}
