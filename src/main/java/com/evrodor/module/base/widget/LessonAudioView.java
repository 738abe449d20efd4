/*
 * Shows a play/pause button, elapsed and total time, and a seek bar for a lesson playlist played
 * by a bound music service. Attaching to a window registers a broadcast receiver and binds the
 * service. Once connected, the service opens the playlist at the start index and plays it. A
 * posted runnable polls position and duration once a second while playing, and play-state changes
 * reach an optional PlayControlListener as integer codes. Detaching unregisters the receiver,
 * unbinds the service and removes the polling runnable.
 */
package com.evrodor.module.base.widget;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evrodor.common.util.NetworkUtils;
import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.PlayControlListener;
import com.evrodor.common.widget.dialog.ConfirmDialog;
import com.evrodor.module.mother.service.ServiceBinder;
import com.evrodor.module.mother.ui.LessonDetailActivity;
import com.evrodor.yeemiao.MediaInfo;
import com.evrodor.yeemiao.MusicService;
import com.evrodor.yeemiao.R;

/**
 * 课程音频控制
 */

public class LessonAudioView extends FrameLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private ImageView playButton;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private SeekBar progressBar;

    private MusicService musicService;
    private ServiceBinder.ServiceToken serviceBinder;
    /**
     * Playlist handed to the service; the receiver also uses it to ignore broadcasts whose code
     * matches none of these entries.
     */
    private MediaInfo[] mediaInfos;
    private int startIndex;
    /**
     * While non-null, play taps and resumePlayback only show this text instead of playing.
     */
    private String invalidMessage;
    /**
     * True from touch start to touch stop on the seek bar, so polling does not move the thumb
     * under the finger.
     */
    private boolean seeking = false;
    private PlayControlListener playStateListener;
    private int length = 0;

    private BroadcastReceiver metaReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String code = intent.getStringExtra("code");
            // Broadcasts without a code, or arriving before a playlist is set, are dropped.
            if (code == null || mediaInfos == null) {
                return;
            }
            boolean match = false;
            for (MediaInfo mediaInfo : mediaInfos) {
                if (code.equals(mediaInfo.code)) {
                    match = true;
                    break;
                }
            }
            if (!match) {
                return;
            }
            // Only the four actions added in onAttachedToWindow can arrive here; each matching one
            // becomes a UI refresh, a listener state code, or both.
            String what = intent.getAction();
            if (what.equals("com.yeemiao.music.metachanged")) {
                refreshPlayState();
                notifyState(2);
            } else if (what.equals("com.yeemiao.music.completed")) {
                notifyState(7);
            } else if (what.equals("com.yeemiao.music.error")) {
                ToastUtils.show("播放失败");
                String extra = intent.getStringExtra("extra");
                // Errors report state -1 together with the broadcast's "extra" text as the
                // message.
                notifyPlayState(-1, extra);
            } else if (what.equals("com.yeemiao.music.playstatechanged")) {
                refreshPlayState();
            }
        }
    };

    public LessonAudioView(Context context) {
        super(context);
        initView(context);
    }

    public LessonAudioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LessonAudioView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.audio_control_bar, this);
        playButton = (ImageView) findViewById(R.id.start);
        currentTimeView = (TextView) findViewById(R.id.current);
        totalTimeView = (TextView) findViewById(R.id.total);
        progressBar = (SeekBar) findViewById(R.id.progress);
        playButton.setOnClickListener(this);
        progressBar.setOnSeekBarChangeListener(this);
        // Stays disabled until refreshPlayState first sees the service playing; nothing shown
        // disables it again.
        progressBar.setEnabled(false);
    }

    /**
     * Does nothing until both the service and the playlist exist, and both the connection callback
     * and setPlaylist call it, so whichever arrives last starts playback. Each call reopens the
     * list from startIndex.
     */
    public void playList() {
        if (musicService != null && mediaInfos != null) {
            try {
                musicService.open(mediaInfos, startIndex);
                musicService.play();
                refreshPlayState();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        IntentFilter f = new IntentFilter();
        f.addAction("com.yeemiao.music.playstatechanged");
        f.addAction("com.yeemiao.music.metachanged");
        f.addAction("com.yeemiao.music.completed");
        f.addAction("com.yeemiao.music.error");
        getContext().registerReceiver(metaReceiver, new IntentFilter(f));
        // The view's context must be an Activity, or this cast throws.
        serviceBinder = ServiceBinder.bindToService((Activity) getContext(), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                musicService = MusicService.MusicServiceStub.asInterface(service);
                playList();
            }

            @Override
            public void onServiceDisconnected(ComponentName className) {

            }
        });
        // First progress read; the runnable only reschedules itself while playing.
        post(progressUpdater);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Undoes the registration and binding from onAttachedToWindow, so attach and detach must
        // stay paired.
        getContext().unregisterReceiver(metaReceiver);
        if (serviceBinder != null) {
            ServiceBinder.unbindFromService(serviceBinder);
            serviceBinder = null;
        }
        removeCallbacks(progressUpdater);
    }

    public void setPlaylist(MediaInfo[] mediaInfos, int startIndex) {
        this.mediaInfos = mediaInfos;
        this.startIndex = startIndex;

        // Clears any earlier block, so setInvalidMessage must be called after setPlaylist to stay
        // in effect.
        this.invalidMessage = null;

        playList();
    }

    public void setInvalidMessage(String invalidMessage) {
        this.invalidMessage = invalidMessage;
    }

    Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            try {
                // Polling stops when the service is missing or not playing; refreshPlayState posts
                // this runnable again on each state change to restart it.
                if (musicService != null) {
                    long position = musicService.position();
                    long duration = musicService.duration();
                    updateProgress(position, duration);
                    updateTimeText(position, duration);
                    if (musicService.isPlaying()) {
                        postDelayed(progressUpdater, 1000);
                    }
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    };

    private void updateTimeText(long pos, long duration) {
        // Position is clamped to duration, and both are divided by 1000 before formatting, e.g. 65
        // 500 ms becomes 65.
        if (pos > duration) {
            pos = duration;
        }
        totalTimeView.setText(DateUtils2.formatDuration(false, duration / 1000));
        currentTimeView.setText(DateUtils2.formatDuration(false, pos / 1000));
    }

    private void updateProgress(long pos, long duration) {
        if (!seeking) {
            // A zero or unknown duration skips the update, which avoids dividing by zero.
            if (duration <= 0) {
                return;
            }
            // Example: pos 30 000, duration 120 000 gives 25; the result is clamped to 0..100 to
            // match the range onStopTrackingTouch maps back from.
            long percent = pos * 100 / duration;
            if (percent > 100) {
                percent = 100;
            }
            if (percent < 0) {
                percent = 0;
            }
            Log.d("xxx", "percent:" + percent);
            progressBar.setProgress((int) percent);
        }
    }

    public int getLength() {
        return length;
    }

    public int getCurrentPosition() {
        try {
            // Needs a connected service; a RemoteException yields 0.
            return (int) musicService.position();
        } catch (RemoteException e) {
            e.printStackTrace();
            return 0;
        }
    }

    private void refreshPlayState() {
        try {
            // A missing service counts as not playing: play icon and state 4. Playing shows the
            // pause icon, reports state 3 and enables seeking.
            if (musicService == null || !musicService.isPlaying()) {
                playButton.setImageResource(R.drawable.icon_play);
                notifyState(4);
            } else {
                playButton.setImageResource(R.drawable.icon_pause);
                notifyState(3);
                progressBar.setEnabled(true);
            }
            post(progressUpdater);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void notifyState(int state) {
        notifyPlayState(state, null);
    }

    private void notifyPlayState(int state, String message) {
        if (playStateListener != null) {
            playStateListener.onPlayStateChanged(state, message);
        }
    }

    public void setPlayStateListener(PlayControlListener playStateListener) {
        this.playStateListener = playStateListener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == playButton.getId()) {
            // Same gate as resumePlayback: an invalid message blocks playback entirely.
            if (invalidMessage != null) {
                ToastUtils.show(invalidMessage);
            } else {
                try {
                    // A tap before the service connects is ignored.
                    if (musicService == null) {
                        return;
                    }
                    if (musicService.isPlaying()) {
                        musicService.pause();
                    } else {
                        // When NetworkUtils reports type 0 and the shared static autoPlay flag is
                        // set, playback waits for the dialog's confirmation instead of starting.
                        if (NetworkUtils.getNetworkType() == 0 && LessonDetailActivity.autoPlay) {
                            showMobileDataDialog();
                        } else {
                            musicService.play();
                        }
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void resumePlayback() {
        // Unlike onClick, this path plays without the network check.
        if (invalidMessage != null) {
            ToastUtils.show(invalidMessage);
        } else {
            try {
                if (musicService != null) {
                    musicService.play();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void pausePlayback() {
        try {
            musicService.pause();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void showMobileDataDialog() {
        // Confirming plays and clears the static autoPlay flag, so later taps under the same
        // condition play directly; the callback shown has no cancel handling.
        ConfirmDialog.present((Activity) getContext(), "当前处于非WIFI环境，播放可能产生流量费用哦~", "继续播放", "取消", new ConfirmDialog.Callback() {
            @Override
            public void onConfirm() {
                resumePlayback();
                LessonDetailActivity.autoPlay = false;
            }
        });
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        seeking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Cleared first so polling resumes moving the bar after the seek.
        seeking = false;
        try {
            long duration = musicService.duration();
            // Computed in long because duration is long. Example: progress 50 with duration 200
            // 000 gives 100 000, then 99 000 after subtracting 1000.
            long position = seekBar.getProgress() * duration / 100;
            position = position - 1000;
            updateTimeText(position, duration);
            musicService.seek(position);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
