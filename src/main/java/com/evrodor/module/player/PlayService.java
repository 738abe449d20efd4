/*
 * Runs playback as a bound, sticky service that owns one PlayerControl from PlayerFactory and
 * registers itself as that player's MediaPlayerListener. It relays each player event to the
 * registered PlayerEventListeners and to the foreground notification. It tracks media, position
 * and duration from progress callbacks, and keeps a seek target while not playing, applying it
 * once the media is prepared or resumed. Played time is collected in segments, then summed,
 * uploaded and sent to analytics when playback ends. A per-thread flag set by reset, release and
 * silent pause makes the next pause or completion event drop the foreground notification instead
 * of refreshing it.
 */
package com.evrodor.module.player;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.vo.UploadInfoData;
import com.evrodor.module.player.api.UploadInfoRequest;
import com.evrodor.module.player.contract.MediaPlayerListener;
import com.evrodor.module.player.contract.PlayerController;
import com.evrodor.module.player.contract.PlayerEventListener;

import java.util.ArrayList;
import java.util.List;

public class PlayService extends Service implements PlayerControl, MediaPlayerListener, PlayerController {
    private static final String logTag = "PlayService";
    private static final String playerTag = ExoMediaPlayer.class.getSimpleName();
    /**
     * State codes for UploadInfoData.state: completion sends 2 and auto-completion sends 1.
     */
    private static final int UPLOAD_UNKNOWN = 1;
    private static final int UPLOAD_COMPLETION = 2;
    private static final int UPLOAD_AUTO_COMPLETE = 1;
    private LocalBinder binder = new LocalBinder();
    /**
     * Created in onCreate; every method that touches it assumes onCreate has already run.
     */
    private PlayerControl player;

    private List<PlayerEventListener> listeners = new ArrayList<>();
    private PlayInfo currentMedia;
    /**
     * Pending seek target in ms, applied by seekToSavedTime; 0 means none.
     */
    private long seekTime;
    private int duration;
    private int currentPosition;
    /**
     * A ThreadLocal, so a flag set on one thread is consumed only by a callback arriving on that
     * same thread; an unset value reads as false.
     */
    private ThreadLocal<Boolean> suppressUpload = new ThreadLocal<>();

    /**
     * Playback position in ms where the open played segment began; 0 means no segment is open.
     */
    private long startProgressTime;
    /**
     * Lengths in ms of closed segments, summed and cleared on each upload.
     */
    private List<Long> playTimes = new ArrayList<>();

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; onCreate then
        // builds a fresh player.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(logTag, "PlayService onCreate");
        initPlayer();
    }

    @Override
    public void unbindService(ServiceConnection conn) {
        super.unbindService(conn);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // release runs after super.onDestroy, stopping playback and clearing all media state.
        release();
    }

    public class LocalBinder extends Binder {
        public PlayService getService() {
            return PlayService.this;
        }
    }

    @Override
    public void initPlayer() {
        if (player == null) {
            // Type 0 is passed, but the factory ignores it.
            player = PlayerFactory.createPlayer(PlayService.this, 0);
            player.initPlayer();
            setMediaPlayerListener(this);
        }
    }

    @Override
    public void reset() {
        Log.d(playerTag, "resetPlayer");
        // Flags the completion that player.reset may trigger, so consumeSuppressFlag stops the
        // foreground instead of showing the notification again.
        suppressUpload.set(true);
        player.reset();
        seekTime = 0;
        currentMedia = null;
        duration = 0;
        currentPosition = 0;
        for (PlayerEventListener listener : listeners) {
            if (listener != null) {
                listener.onReset();
            }
        }
    }

    private void resetSeekTime() {
        seekTime = 0;
    }

    @SuppressLint("CheckResult")
    private void reportPlayEvent(long playTime) {
        // Nothing is tracked for zero or negative time or when no media is set.
        if (playTime > 0 && currentMedia != null) {
            Analytics.trackEventWithDuration("bofang_play_e", AccountManager.getInstance().getUser().getUserId(), currentMedia.id, playTime);
        }
    }

    @SuppressLint("CheckResult")
    private void uploadPlayInfo(int uploadType, long uploadTime) {
        if (currentMedia == null) {
            return;
        }
        if (uploadTime <= 0) {
            return;
        }

        UploadInfoData uploadInfoData = new UploadInfoData();
        // Milliseconds become whole seconds by truncation: 59999 ms uploads as 59, and anything
        // under 1000 ms as 0.
        long realTime = uploadTime / 1000;
        uploadInfoData.state = uploadType;
        uploadInfoData.secs = realTime;
        uploadInfoData.actualTime = realTime;
        uploadInfoData.version = "6.8.7";
        uploadInfoData.xdmUserId = AccountManager.getInstance().getUser().getUserId();
        // The extra field is passed through from the current media as it is.
        uploadInfoData.extra = currentMedia.extra;

        String uploadInfoString = new Gson().toJson(uploadInfoData);

        Log.d(logTag, "uploadInfo, uploadInfoString=" + uploadInfoString);
        // Only success is logged; failures fall to the callback's default handling.
        UploadInfoRequest.uploadInfo(1, uploadInfoString, new TypedApiCallback<String>() {
            @Override
            public void onSuccess(ApiResponse<String> o) {
                handleResponse((ApiResponse) o);
            }

            public void handleResponse(ApiResponse<String> response) {
                Log.d(logTag, "uploadInfo, onSuccess=" + response.getCode());
            }
        });
    }

    private void seekToSavedTime() {
        Log.d(playerTag, "doSeekToTime:" + seekTime);
        // A zero target counts as nothing pending, and the value is cleared after one use.
        if (seekTime > 0) {
            player.seekTo(seekTime);
            seekTime = 0;
        }
    }

    private void recordPlayDuration() {
        // Example: a segment that began at 5000 ms with currentPosition at 65000 adds 60000 ms. A
        // start of 0 counts as no segment, so a segment begun at position 0 only opens at a later
        // non-zero progress time.
        if (startProgressTime == 0) {
            return;
        }
        // A backward seek within a segment can make this negative, and it is still added to the
        // sum.
        long playTime = currentPosition - startProgressTime;
        Log.d(playerTag, "restoreUploadTime:playTime = " + playTime + " ;mStartProgressTime=" + startProgressTime + " ;mCurrentPosition=" + currentPosition);
        try {
            playTimes.add(playTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        startProgressTime = 0;
    }

    private long sumPlayTimes() {
        long uploadTime = 0;
        for (int i = 0; i < playTimes.size(); i++) {
            uploadTime += playTimes.get(i);
        }
        playTimes.clear();
        startProgressTime = 0;
        return uploadTime;
    }

    private void uploadPlayTime(int uploadType) {
        // The open segment is closed first so time up to the last progress counts; the sum then
        // empties the list, so each segment is uploaded only once.
        recordPlayDuration();
        long uploadTime = sumPlayTimes();
        uploadPlayInfo(uploadType, uploadTime);
        reportPlayEvent(uploadTime);

        Log.d(playerTag, "doUploadTime:uploadTime = " + uploadTime);
    }

    @Override
    public void togglePlayPause() {
        // Paused resumes the current media, playing pauses, and any other state restarts the
        // current media through play.
        if (isPaused()) {
            resume(currentMedia);
        } else if (isPlaying()) {
            pause();
        } else {
            play();
        }
    }

    @Override
    public void seekTo(long timeMS) {
        Log.d(playerTag, "seekToPlayTime, time=" + timeMS);
        // While not playing, the target is only stored; it is applied on prepare or after a
        // successful resume.
        if (!isPlaying()) {
            seekTime = timeMS;
        } else {
            player.seekTo(timeMS);
        }
    }

    @Override
    public void play() {
        Log.d(playerTag, "play");
        if (currentMedia == null) {
            return;
        }
        playMedia(currentMedia);
    }

    @Override
    public void playMedia(PlayInfo playInfo) {
        if (playInfo == null) {
            return;
        }
        // Compared by reference: passing the same object keeps a pending seek, while a new
        // PlayInfo, even with the same URL, clears it.
        if (currentMedia != playInfo) {
            currentMedia = playInfo;
            resetSeekTime();
        }
        player.playMedia(playInfo);
    }

    @Override
    public boolean resume(PlayInfo playInfo) {
        Log.d(playerTag, "resume");
        if (currentMedia == null) {
            return false;
        }
        // False means the player loaded different media from the start instead of resuming.
        if (!player.resume(playInfo)) {
            // 未能恢复播放，清除待跳转的进度
            seekTime = 0;
            return false;
        }
        seekToSavedTime();
        return true;
    }

    @Override
    public void pause() {
        Log.d(playerTag, "pause");
        if (currentMedia == null) {
            return;
        }
        player.pause();
    }

    @Override
    public void setPausedSilently(boolean pausedSilently) {
        Log.d(playerTag, "pause");
        if (currentMedia == null) {
            return;
        }
        // Pausing silently sets the flag so the next pause event drops the foreground
        // notification; resuming clears it.
        suppressUpload.set(pausedSilently);
        player.setPausedSilently(pausedSilently);
    }

    @Override
    public void setNeedMute(boolean mute) {
        player.setNeedMute(mute);
    }

    @Override
    public void setSpeedPlaying(float speed) {
        player.setSpeedPlaying(speed);
    }

    @Override
    public float getCurrentSpeed() {
        return player.getCurrentSpeed();
    }


    @Override
    public boolean isActive() {
        if (currentMedia == null) {
            return false;
        }
        return player.isActive();
    }

    @Override
    public boolean isPlaying() {
        if (currentMedia == null) {
            return false;
        }
        return player.isPlaying();
    }

    @Override
    public boolean isIdle() {
        // Unlike isActive and isPlaying, this does not check for current media.
        if (player.isIdle()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isPaused() {
        return player.isPaused();
    }


    @Override
    public void stopPlayback() {
        // player.stopPlayback runs completion handling, which reaches onRestart here, before the
        // foreground state is dropped.
        player.stopPlayback();
        stopForeground(true);
    }

    @Override
    public void release() {
        // Set first so the completion caused by stopPlayback does not show the notification again;
        // reset then sets it once more.
        suppressUpload.set(true);
        stopPlayback();
        player.release();
        reset();
    }

    @Override
    public void setMediaPlayerListener(MediaPlayerListener listener) {
        // The argument is ignored, and the player always reports to this service.
        player.setMediaPlayerListener(this);
    }

    @Override
    public int getCurrentPosition() {
        return currentPosition;
    }

    @Override
    public int getDuration() {
        return duration;
    }

    @Override
    public PlayInfo getPlayInfo() {
        return currentMedia;
    }

    @Override
    public void setPlayInfo(PlayInfo playInfo) {
        // reset clears media and seek state first; the new media is then stored without being
        // played.
        reset();
        currentMedia = playInfo;
    }

    @Override
    public void stop() {
        // Only leaves the foreground and removes the notification; the player keeps its state.
        stopForeground(true);
    }


    @Override
    public void onStart() {
        // Called from the player's onAutoCompletion, as the log text shows.
        Log.d(playerTag, "onAutoCompletion");
        uploadPlayTime(UPLOAD_AUTO_COMPLETE);

        for (PlayerEventListener listener : listeners) {
            if (listener != null) {
                listener.onEnded();
            }
        }
        PlayNotification.getInstance(this).showNotification();
    }

    @Override
    public void onRestart() {
        Log.d(playerTag, "onCompletion");
        // Called from the player's onCompletion, which also runs on stopPlayback.
        uploadPlayTime(UPLOAD_COMPLETION);
        for (PlayerEventListener listener : listeners) {
            if (listener != null) {
                listener.onEnded();
            }
        }
        boolean cancelled = consumeSuppressFlag();
        if (!cancelled) {
            PlayNotification.getInstance(this).showNotification();
        }
        // Example: with duration 300000, position 120000 becomes the seek target; a position of
        // 299500, inside the last second, or a position of 0 saves nothing.
        if (currentPosition < duration - 1000 && currentPosition > 0) {
            seekTime = currentPosition;
        }
    }

    @Override
    public void onMuteChanged(boolean mute) {

    }

    @Override
    public void onStop() {
        Log.d(playerTag, "onMediaPause");
        for (PlayerEventListener listener : listeners) {
            if (listener != null) {
                listener.onPaused();
            }
        }
        boolean cancelled = consumeSuppressFlag();
        if (!cancelled) {
            PlayNotification.getInstance(this).showNotification();
        }
        // Closes the played segment; its time is kept until the next upload.
        recordPlayDuration();
    }

    @Override
    public void onRelease() {
        // Called from the player's onVideoResume, which also runs after startAfterPrepared.
        for (PlayerEventListener listener : listeners) {
            if (listener != null) {
                listener.onResumed();
            }
        }
        PlayNotification.getInstance(this).showNotification();
    }

    @Override
    public void onSizeChanged(int width, int height) {
        // Called from the player's onError, with the width and height parameters carrying its what
        // and extra codes.
        Log.d(playerTag, "onError");
        for (PlayerEventListener listener : listeners) {
            if (listener != null) {
                listener.onFailed("what=" + width + " ; extra=" + height);
            }
        }
    }

    @Override
    public void onViewHidden() {
        // Called from the player's onPrepared; the saved seek is applied once the media is ready.
        Log.d(playerTag, "onPrepared");
        for (PlayerEventListener listener : listeners) {
            if (listener != null) {
                listener.onPrepared(currentMedia);
            }
        }
        PlayNotification.getInstance(this).showNotification();
        seekToSavedTime();
    }

    @Override
    public void onProgressChanged(int curProgress, int bufProgress, int curTime, int totalDuration) {
        for (PlayerEventListener listener : listeners) {
            if (listener != null) {
                listener.onProgress(currentMedia, curProgress, bufProgress, curTime, totalDuration);
            }
        }
        // Opens a segment at the first progress time after the previous segment was closed.
        if (startProgressTime == 0) {
            startProgressTime = curTime;
        }
        currentPosition = curTime;
        duration = totalDuration;
    }


    @Override
    public void onSeekComplete(int progress, int duration) {

    }

    @Override
    public void onStateChanged(int state) {

    }

    @Override
    public void addListener(PlayerEventListener listener) {
        // Duplicates are ignored; a null listener can be added, and every loop skips it.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeListener(PlayerEventListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    private boolean consumeSuppressFlag() {
        // Reads and clears the flag: when set, it stops the foreground once and returns true, so
        // only the next event is affected.
        if (suppressUpload.get() != null && suppressUpload.get()) {
            stop();
            suppressUpload.set(false);
            return true;
        }
        return false;
    }

}
