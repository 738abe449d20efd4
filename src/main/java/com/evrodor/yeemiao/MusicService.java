package com.evrodor.yeemiao;

import android.app.Service;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.evrodor.module.base.manager.ManagerCallbacks;
import com.evrodor.module.base.manager.MicroClassManager;
import com.evrodor.module.base.model.vo.LessonPlayInfo;

import java.util.List;
import java.util.Map;

/**
 * The app's lesson audio player: a bound service holding one MediaPlayer and a playlist of
 * MediaInfo. Clients get it with MusicServiceStub.asInterface(binder) and send open / play / pause
 * / seek; the service broadcasts com.yeemiao.music.metachanged (new track), playstatechanged,
 * completed and error, each with the track's "code" and its course's "mainCode" (error also with
 * "extra").
 */
public class MusicService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    public static final String META_CHANGED = "com.yeemiao.music.metachanged";
    public static final String PLAY_STATE_CHANGED = "com.yeemiao.music.playstatechanged";
    public static final String COMPLETED = "com.yeemiao.music.completed";
    public static final String ERROR = "com.yeemiao.music.error";

    private static final String TAG = "MusicService";

    /**
     * The binder handed to clients; it answers the service itself.
     */
    public static class MusicServiceStub extends Binder {
        private final MusicService service;

        MusicServiceStub(MusicService service) {
            this.service = service;
        }

        public static MusicService asInterface(IBinder binder) {
            if (binder instanceof MusicServiceStub) {
                return ((MusicServiceStub) binder).service;
            }
            return null;
        }
    }

    private final MusicServiceStub binder = new MusicServiceStub(this);

    private MediaPlayer player;
    private MediaInfo[] playlist;
    private int current = -1;
    private boolean prepared;
    private boolean playWhenPrepared;
    private long pendingSeek = -1;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }

    /**
     * Makes list the playlist and loads its track at index; the same track already loaded is kept
     * as it is.
     */
    public void open(MediaInfo[] list, int index) throws RemoteException {
        if (list == null || index < 0 || index >= list.length) {
            return;
        }
        MediaInfo target = list[index];
        MediaInfo now = getCurrentMediaInfo();
        playlist = list;
        if (now != null && player != null && now.code != null && now.code.equals(target.code)) {
            current = index;
            return;
        }
        load(index);
    }

    public void play() throws RemoteException {
        if (player == null) {
            return;
        }
        if (prepared) {
            if (!player.isPlaying()) {
                player.start();
                notifyChange(PLAY_STATE_CHANGED, null);
            }
        } else {
            playWhenPrepared = true;
        }
    }

    public void pause() throws RemoteException {
        playWhenPrepared = false;
        if (player != null && prepared && player.isPlaying()) {
            player.pause();
            notifyChange(PLAY_STATE_CHANGED, null);
        }
    }

    public boolean isPlaying() throws RemoteException {
        return player != null && prepared && player.isPlaying();
    }

    public long position() throws RemoteException {
        if (player != null && prepared) {
            return player.getCurrentPosition();
        }
        return 0;
    }

    public long duration() throws RemoteException {
        if (player != null && prepared) {
            return player.getDuration();
        }
        MediaInfo info = getCurrentMediaInfo();
        return info == null ? 0 : info.duration;
    }

    public void seek(long position) throws RemoteException {
        if (position < 0) {
            position = 0;
        }
        if (player != null && prepared) {
            player.seekTo((int) position);
        } else {
            pendingSeek = position;
        }
    }

    public MediaInfo getCurrentMediaInfo() throws RemoteException {
        if (playlist == null || current < 0 || current >= playlist.length) {
            return null;
        }
        return playlist[current];
    }

    private void load(int index) {
        releasePlayer();
        current = index;
        prepared = false;
        pendingSeek = -1;
        final MediaInfo info = playlist[index];
        player = new MediaPlayer();
        player.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .build());
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        notifyChange(META_CHANGED, null);
        if (info.url != null) {
            openSource(info);
            return;
        }
        // An entry that holds only its code (the play screen gives a URL to the entry it starts
        // with): the lesson's play info is loaded, and its audio ("2") opened.
        final MediaPlayer loading = player;
        MicroClassManager.getInstance().loadLessonPlayInfo(info.code, info.albumCode, new ManagerCallbacks.LoadCallback<Map<String, List<LessonPlayInfo>>>() {
            @Override
            public void onSuccess(int what, Map<String, List<LessonPlayInfo>> result, boolean isCache) {
                List<LessonPlayInfo> audio = result == null ? null : result.get("2");
                if (audio != null && !audio.isEmpty()) {
                    info.url = audio.get(0).resUrl;
                }
                if (player == loading) {
                    openSource(info);
                }
            }

            @Override
            public void onFail(int what, String message) {
                if (player == loading) {
                    notifyChange(ERROR, message);
                }
            }
        });
    }

    private void openSource(MediaInfo info) {
        try {
            player.setDataSource(info.url);
            player.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "open failed: " + info.url, e);
            notifyChange(ERROR, e.getMessage());
        }
    }

    private void releasePlayer() {
        if (player != null) {
            player.reset();
            player.release();
            player = null;
        }
        prepared = false;
    }

    private void notifyChange(String what, String extra) {
        Intent intent = new Intent(what);
        MediaInfo info = playlist != null && current >= 0 && current < playlist.length ? playlist[current] : null;
        if (info != null) {
            intent.putExtra("code", info.code);
            intent.putExtra("mainCode", info.albumCode);
        }
        if (extra != null) {
            intent.putExtra("extra", extra);
        }
        sendBroadcast(intent);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        if (pendingSeek >= 0) {
            mp.seekTo((int) pendingSeek);
            pendingSeek = -1;
        }
        if (playWhenPrepared) {
            playWhenPrepared = false;
            mp.start();
        }
        notifyChange(PLAY_STATE_CHANGED, null);
    }

    /**
     * Tells the finished track, then goes on with the next one of the playlist, if any.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        notifyChange(COMPLETED, null);
        if (playlist != null && current + 1 < playlist.length) {
            playWhenPrepared = true;
            load(current + 1);
        } else {
            notifyChange(PLAY_STATE_CHANGED, null);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        prepared = false;
        playWhenPrepared = false;
        notifyChange(ERROR, "what=" + what + " ; extra=" + extra);
        return true;
    }
}
