/*
 * Stacks a cover image, a centred play/pause button and a total-time label over a NiceVideoPlayer
 * and keeps them in step with its state. A button click pauses a playing video or starts or
 * restarts it, then reports the click to the VideoButtonListener. onPlayStateChanged swaps the
 * icon and hides or restores the cover and time label, and reset holds the initial look.
 */
package com.evrodor.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.videoplayer.NiceVideoPlayer;
import com.videoplayer.NiceVideoPlayerController;

/**
 * 列表中内嵌视频的控制层: 封面、中间的播放/暂停按钮和总时长
 */
public class VideoController extends NiceVideoPlayerController implements View.OnClickListener {
    private final RemoteImageView coverView;
    private final ImageView playButton;
    private final TextView totalTimeView;
    private VideoButtonListener playStateListener;

    public VideoController(Context context) {
        super(context);
        coverView = new RemoteImageView(context);
        coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Children are added bottom to top, so the button and time label sit above the cover.
        addView(coverView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        playButton = new ImageView(context);
        addView(playButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        totalTimeView = new TextView(context);
        totalTimeView.setTextColor(Color.WHITE);
        addView(totalTimeView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        playButton.setOnClickListener(this);
        // Gives the new controller the idle look before any player state arrives.
        reset();
    }

    public void setPlayStateListener(VideoButtonListener playStateListener) {
        this.playStateListener = playStateListener;
    }

    public void setCoverImageUrl(String url) {
        coverView.showUrl(url, 0);
    }

    public void setTotalTime(String totalTime) {
        totalTimeView.setText(totalTime);
    }

    @Override
    public void onClick(View v) {
        // Does nothing until a player is attached.
        if (v != playButton || mNiceVideoPlayer == null) {
            return;
        }
        if (mNiceVideoPlayer.isPlaying()) {
            mNiceVideoPlayer.pause();
            if (playStateListener != null) {
                playStateListener.reportCloseClick();
            }
        } else {
            // An idle player has not been started and needs start; any other non-playing state
            // goes through restart.
            if (mNiceVideoPlayer.isIdle()) {
                mNiceVideoPlayer.start();
            } else {
                mNiceVideoPlayer.restart();
            }
            if (playStateListener != null) {
                playStateListener.reportPauseClick();
            }
        }
    }

    @Override
    protected void onPlayStateChanged(int playState) {
        switch (playState) {
            case NiceVideoPlayer.STATE_PLAYING:
            case NiceVideoPlayer.STATE_BUFFERING_PLAYING:
                coverView.setVisibility(GONE);
                totalTimeView.setVisibility(GONE);
                playButton.setImageResource(android.R.drawable.ic_media_pause);
                break;
            case NiceVideoPlayer.STATE_IDLE:
            case NiceVideoPlayer.STATE_COMPLETED:
                reset();
                break;
            // Every other state shows the play icon but leaves the cover and time label as they
            // were.
            default:
                playButton.setImageResource(android.R.drawable.ic_media_play);
                break;
        }
    }

    @Override
    protected void onPlayModeChanged(int playMode) {
        // The play button and cover look the same in every mode.
    }

    @Override
    protected void reset() {
        coverView.setVisibility(VISIBLE);
        totalTimeView.setVisibility(VISIBLE);
        playButton.setImageResource(android.R.drawable.ic_media_play);
    }
}
