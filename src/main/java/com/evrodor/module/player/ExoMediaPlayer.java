package com.evrodor.module.player;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.evrodor.module.player.contract.MediaPlayerListener;

import java.util.HashMap;
import java.util.Map;

import tv.danmaku.ijk.media.exo2.Exo2PlayerManager;
import tv.danmaku.ijk.media.exo2.ExoPlayerCacheManager;

/**
 * Concrete PlayerControl backed by the video player library with the Exo2 engine and its cache
 * manager.
 */
public class ExoMediaPlayer extends AudioVideoPlayer implements PlayerControl {

    private com.shuyu.gsyvideoplayer.d.a_2 videoOption;
    private MediaPlayerListener playerListener;
    public ExoMediaPlayer(Context context) {
        super(context);
    }

    public ExoMediaPlayer(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }


    @Override
    public void initPlayer() {

        // Selects the engine and the cache manager globally before any option is built.
        com.shuyu.gsyvideoplayer.i.c_2.a(Exo2PlayerManager.class);
        com.shuyu.gsyvideoplayer.e.a_2.a(ExoPlayerCacheManager.class);

        Map<String, String> header = new HashMap<>();
        header.put("ee", "33");
        header.put("allowCrossProtocolRedirects", "true");
        //此处可用添加header头

        videoOption = new com.shuyu.gsyvideoplayer.d.a_2();
        videoOption.a(header)
                .m(false)

                .a(new com.shuyu.gsyvideoplayer.g.d_2() {
                    //播放进度
                    @Override
                    public void a(int progress, int total, int progress1, int total1) {
                        if (playerListener != null) {
                            playerListener.onProgressChanged(progress, total, progress1, total1);
                        }
                    }
                })
                .j(false)
                .a(this);
    }

    @Override
    public void reset() {
        // Stops only while active; an idle player is left as it is.
        if (isActive()) {
            stopPlayback();
        }
    }

    @Override
    public void play() {

    }

    @Override
    public void togglePlayPause() {
        super.ah();
    }

    @Override
    public void seekTo(long timeMS) {
        com.shuyu.gsyvideoplayer.d_2.a().a(timeMS);
    }

    @Override
    public void playMedia(PlayInfo playInfo) {
        // A media with an empty url is ignored.
        if (!TextUtils.isEmpty(playInfo.url)) {
            videoOption.b(playInfo.url).a(bk).f(true).a(this);
            // Starts playback of the new url and tags it, so resume can tell whether the same
            // media is loaded.
            togglePlayPause();
            setPlayTag(playInfo.url);
        }
    }

    @Override
    public boolean resume(PlayInfo playInfo) {
        // A different url restarts from the start and returns false; the same url resumes the
        // paused media.
        if (playInfo != null && playInfo.url != null && !playInfo.url.equals(getPlayTag())) {
            playMedia(playInfo);
            return false;
        }
        com.shuyu.gsyvideoplayer.d_2.d();
        return true;
    }

    @Override
    public void pause() {
        com.shuyu.gsyvideoplayer.d_2.c();
    }

    @Override
    public void setPausedSilently(boolean pausedSilently) {
        com.shuyu.gsyvideoplayer.d_2.c();
    }

    @Override
    public void setMediaPlayerListener(MediaPlayerListener listener) {
        this.playerListener = listener;
    }

    @Override
    public void setNeedMute(boolean mute) {
        com.shuyu.gsyvideoplayer.d_2.a().b(mute);
    }

    @Override
    public void setSpeedPlaying(float speed) {
        b(speed, true);
    }

    @Override
    public float getCurrentSpeed() {
        return getSpeed();
    }

    @Override
    public boolean isActive() {
        return aN();
    }

    @Override
    public boolean isPlaying() {
        // State 2 counts as playing; state 5 is paused.
        return getCurrentState() == 2;
    }

    @Override
    public boolean isIdle() {
        // States 0, 5, 6 and 7 count as idle, so a paused player is idle too.
        return (getCurrentState() == 0 || getCurrentState() == 5 || getCurrentState() == 6 || getCurrentState() == 7);
    }

    @Override
    public boolean isPaused() {
        return getCurrentState() == 5;
    }

    @Override
    public void stopPlayback() {
        c();
    }

    @Override
    public void release() {
        P_();
    }

    /**
     * Each library callback below runs the default handling first and then informs the listener.
     */
    @Override
    public void a() {
        super.a();
        if (playerListener != null) {
            playerListener.onViewHidden();
        }
    }

    @Override
    public void b() {
        super.b();
        if (playerListener != null) {
            playerListener.onStart();
        }
    }

    @Override
    public void c() {
        super.c();
        if (playerListener != null) {
            playerListener.onRestart();
        }
    }

    @Override
    public void a(int state) {
        super.a(state);
        if (playerListener != null) {
            playerListener.onStateChanged(state);
        }
    }

    @Override
    public void a(int width, int height) {
        super.a(width, height);
        if (playerListener != null) {
            playerListener.onSizeChanged(width, height);
        }
    }

    @Override
    public void b(int i, int i1) {
        super.b(i, i1);
        if (playerListener != null) {
            playerListener.onSeekComplete(i, i1);
        }
    }

    @Override
    public void g() {
        super.g();
        if (playerListener != null) {
            playerListener.onStop();
        }
    }

    @Override
    public void h() {
        super.h();
        if (playerListener != null) {
            playerListener.onRelease();
        }
    }

    @Override
    public void a(boolean mute) {
        super.a(mute);
        if (playerListener != null) {
            playerListener.onMuteChanged(mute);
        }
    }

    @Override
    protected void az() {
        super.az();
        // After the default handling, h is run so onRelease reaches the listener.
        h();
    }
}
