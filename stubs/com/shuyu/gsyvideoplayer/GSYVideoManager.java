// Stand-in for GSYVideoPlayer's com.shuyu.gsyvideoplayer.GSYVideoManager (GSY is served only by
// JitPack): the single manager holding the active player listener, the prepared media (url,
// headers, loop, speed, cache) and the seek position, mute and video size. It decodes nothing:
// prepare records the media and no prepared/progress callback follows.
package com.shuyu.gsyvideoplayer;

import com.shuyu.gsyvideoplayer.listener.GSYMediaPlayerListener;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class GSYVideoManager {
    private static GSYVideoManager videoManager;

    private WeakReference<GSYMediaPlayerListener> listener;
    private WeakReference<GSYMediaPlayerListener> lastListener;
    private String playTag = "";
    private int playPosition = -22;
    private String url;
    private Map<String, String> mapHeadData = new HashMap<>();
    private boolean looping;
    private float speed = 1;
    private boolean cache;
    private File cachePath;
    private String overrideExtension;
    private long seekPosition;
    private boolean needMute;
    private int currentVideoWidth;
    private int currentVideoHeight;

    public static synchronized GSYVideoManager instance() {
        if (videoManager == null) {
            videoManager = new GSYVideoManager();
        }
        return videoManager;
    }

    /** Pauses the active player. */
    public static void onPause() {
        if (instance().listener() != null) {
            instance().listener().onVideoPause();
        }
    }

    /** Resumes the active player. */
    public static void onResume() {
        if (instance().listener() != null) {
            instance().listener().onVideoResume();
        }
    }

    public GSYMediaPlayerListener listener() {
        return listener == null ? null : listener.get();
    }

    public GSYMediaPlayerListener lastListener() {
        return lastListener == null ? null : lastListener.get();
    }

    public void setListener(GSYMediaPlayerListener listener) {
        this.listener = listener == null ? null : new WeakReference<>(listener);
    }

    public void setLastListener(GSYMediaPlayerListener lastListener) {
        this.lastListener = lastListener == null ? null : new WeakReference<>(lastListener);
    }

    public String getPlayTag() {
        return playTag;
    }

    public void setPlayTag(String playTag) {
        this.playTag = playTag;
    }

    public int getPlayPosition() {
        return playPosition;
    }

    public void setPlayPosition(int playPosition) {
        this.playPosition = playPosition;
    }

    public void prepare(String url, Map<String, String> mapHeadData, boolean loop, float speed, boolean cache,
                        File cachePath, String overrideExtension) {
        this.url = url;
        this.mapHeadData = mapHeadData;
        this.looping = loop;
        this.speed = speed;
        this.cache = cache;
        this.cachePath = cachePath;
        this.overrideExtension = overrideExtension;
        this.seekPosition = 0;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getMapHeadData() {
        return mapHeadData;
    }

    public boolean isLooping() {
        return looping;
    }

    public float getSpeed() {
        return speed;
    }

    /**
     * Only stores the speed for getSpeed; GSYVideoPlayer's manager also hands it, with a
     * sound-touch flag, to the running engine.
     */
    public void setSpeedPlaying(float speed) {
        this.speed = speed;
    }

    public boolean isCache() {
        return cache;
    }

    public File getCachePath() {
        return cachePath;
    }

    public String getOverrideExtension() {
        return overrideExtension;
    }

    /**
     * Only stores the time for getSeekPosition, and the next prepare resets it to 0;
     * GSYVideoPlayer's manager instead asks the playback engine to move to that time.
     */
    public void seekTo(long time) {
        seekPosition = time;
    }

    public long getSeekPosition() {
        return seekPosition;
    }

    public boolean isNeedMute() {
        return needMute;
    }

    public void setNeedMute(boolean needMute) {
        this.needMute = needMute;
    }

    public int getCurrentVideoWidth() {
        return currentVideoWidth;
    }

    public void setCurrentVideoWidth(int currentVideoWidth) {
        this.currentVideoWidth = currentVideoWidth;
    }

    public int getCurrentVideoHeight() {
        return currentVideoHeight;
    }

    public void setCurrentVideoHeight(int currentVideoHeight) {
        this.currentVideoHeight = currentVideoHeight;
    }
}
