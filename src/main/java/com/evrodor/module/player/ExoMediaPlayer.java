/*
 * Implements PlayerControl on top of AudioVideoPlayer, with ExoPlayer as the engine. initPlayer
 * installs the Exo play and cache managers and keeps an option builder that playMedia reuses to
 * load each URL. Most controls go straight to the static GSYVideoManager singleton, so they act on
 * whatever that manager has loaded. Each player callback runs the parent handling first and then
 * forwards to the MediaPlayerListener under a different method name. For example, onPrepared
 * reaches onViewHidden, onCompletion reaches onRestart, onVideoPause reaches onStop and
 * onVideoResume reaches onRelease, and PlayService reacts according to that mapping.
 */
package com.evrodor.module.player;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.evrodor.module.player.contract.MediaPlayerListener;

import java.util.HashMap;
import java.util.Map;

import tv.danmaku.ijk.media.exo2.Exo2PlayerManager;
import tv.danmaku.ijk.media.exo2.ExoPlayerCacheManager;

public class ExoMediaPlayer extends AudioVideoPlayer implements PlayerControl {

    /**
     * Built once in initPlayer and reused by playMedia, so initPlayer must run before any media is
     * played.
     */
    private com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder videoOption;
    private MediaPlayerListener playerListener;
    public ExoMediaPlayer(Context context) {
        super(context);
    }

    public ExoMediaPlayer(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }


    @Override
    public void initPlayer() {

        // These factory settings are static, so they apply to every GSY player in the process, not
        // only this one.
        com.shuyu.gsyvideoplayer.player.PlayerFactory.setPlayManager(Exo2PlayerManager.class);
        com.shuyu.gsyvideoplayer.cache.CacheFactory.setCacheManager(ExoPlayerCacheManager.class);

        Map<String, String> header = new HashMap<>();
        header.put("ee", "33");
        header.put("allowCrossProtocolRedirects", "true");
        //此处可用添加header头

        videoOption = new com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder();
        // The header map built above goes to every request made through this builder. The progress
        // listener passes its four values unchanged and in order to the listener's
        // onProgressChanged(curProgress, bufProgress, curTime, totalDuration).
        videoOption.setMapHeadData(header)
                .setStartAfterPrepared(false)

                .setGSYVideoProgressListener(new com.shuyu.gsyvideoplayer.listener.GSYVideoProgressListener() {
                    //播放进度
                    @Override
                    public void onProgress(int progress, int total, int progress1, int total1) {
                        if (playerListener != null) {
                            playerListener.onProgressChanged(progress, total, progress1, total1);
                        }
                    }
                })
                .setShowPauseCover(false)
                .build(this);
    }

    @Override
    public void reset() {
        // Stops only when in a playing state; an idle player is left alone, so reset then triggers
        // no onCompletion or onRestart.
        if (isActive()) {
            stopPlayback();
        }
    }

    @Override
    public void play() {

    }

    @Override
    public void togglePlayPause() {
        super.clickStartIcon();
    }

    @Override
    public void seekTo(long timeMS) {
        // Seeks on the global manager, not through this view, so it acts on whichever media that
        // manager has loaded.
        com.shuyu.gsyvideoplayer.GSYVideoManager.instance().seekTo(timeMS);
    }

    @Override
    public void playMedia(PlayInfo playInfo) {
        if (!TextUtils.isEmpty(playInfo.url)) {
            // Rebuilding applies the new URL and the current mSpeed to this player; a null or
            // empty URL skips the whole call.
            videoOption.setUrl(playInfo.url).setSpeed(mSpeed).setHideKey(true).build(this);
            togglePlayPause();
            // The play tag is the URL, which resume compares against to decide whether the same
            // media can simply be resumed.
            setPlayTag(playInfo.url);
        }
    }

    @Override
    public boolean resume(PlayInfo playInfo) {
        // Example: the tag holds url A and playInfo.url is B, so B is loaded from the start and
        // false is returned. With url A, or with a null playInfo or URL, the global manager
        // resumes and true is returned.
        if (playInfo != null && playInfo.url != null && !playInfo.url.equals(getPlayTag())) {
            playMedia(playInfo);
            return false;
        }
        com.shuyu.gsyvideoplayer.GSYVideoManager.onResume();
        return true;
    }

    @Override
    public void pause() {
        com.shuyu.gsyvideoplayer.GSYVideoManager.onPause();
    }

    @Override
    public void setPausedSilently(boolean pausedSilently) {
        // Maps straight onto the global pause and resume, the same calls that pause and resume
        // use.
        if (pausedSilently) {
            com.shuyu.gsyvideoplayer.GSYVideoManager.onPause();
        } else {
            com.shuyu.gsyvideoplayer.GSYVideoManager.onResume();
        }
    }

    @Override
    public void setMediaPlayerListener(MediaPlayerListener listener) {
        this.playerListener = listener;
    }

    @Override
    public void setNeedMute(boolean mute) {
        com.shuyu.gsyvideoplayer.GSYVideoManager.instance().setNeedMute(mute);
    }

    @Override
    public void setSpeedPlaying(float speed) {
        setSpeedPlaying(speed, true);
    }

    @Override
    public float getCurrentSpeed() {
        return getSpeed();
    }

    @Override
    public boolean isActive() {
        return isInPlayingState();
    }

    @Override
    public boolean isPlaying() {
        return getCurrentState() == 2;
    }

    @Override
    public boolean isIdle() {
        // isPlaying, isPaused and isIdle all read the same getCurrentState code; 5 counts as both
        // idle and paused.
        return (getCurrentState() == 0 || getCurrentState() == 5 || getCurrentState() == 6 || getCurrentState() == 7);
    }

    @Override
    public boolean isPaused() {
        return getCurrentState() == 5;
    }

    @Override
    public void stopPlayback() {
        // Stopping reuses onCompletion, so the listener also receives onRestart.
        onCompletion();
    }

    @Override
    public void release() {
        super.release();
    }

    @Override
    public void onPrepared() {
        super.onPrepared();
        if (playerListener != null) {
            playerListener.onViewHidden();
        }
    }

    @Override
    public void onAutoCompletion() {
        super.onAutoCompletion();
        if (playerListener != null) {
            playerListener.onStart();
        }
    }

    @Override
    public void onCompletion() {
        super.onCompletion();
        if (playerListener != null) {
            playerListener.onRestart();
        }
    }

    @Override
    public void onBufferingUpdate(int percent) {
        super.onBufferingUpdate(percent);
        if (playerListener != null) {
            // The buffering percent is forwarded as a state value; PlayService's onStateChanged
            // does nothing with it.
            playerListener.onStateChanged(percent);
        }
    }

    @Override
    public void onError(int what, int extra) {
        super.onError(what, extra);
        if (playerListener != null) {
            // The error codes reach the listener as its width and height arguments; PlayService
            // reports them through onFailed.
            playerListener.onSizeChanged(what, extra);
        }
    }

    @Override
    public void onInfo(int what, int extra) {
        super.onInfo(what, extra);
        if (playerListener != null) {
            // PlayService's onSeekComplete is empty, so info events have no further effect there.
            playerListener.onSeekComplete(what, extra);
        }
    }

    @Override
    public void onVideoPause() {
        super.onVideoPause();
        if (playerListener != null) {
            playerListener.onStop();
        }
    }

    @Override
    public void onVideoResume() {
        super.onVideoResume();
        if (playerListener != null) {
            playerListener.onRelease();
        }
    }

    @Override
    public void onVideoResume(boolean mute) {
        super.onVideoResume(mute);
        if (playerListener != null) {
            // PlayService's onMuteChanged is empty, so only the parent handling has an effect.
            playerListener.onMuteChanged(mute);
        }
    }

    @Override
    protected void startAfterPrepared() {
        super.startAfterPrepared();
        // After the default handling, onVideoResume is run so onRelease reaches the listener.
        onVideoResume();
    }
}
