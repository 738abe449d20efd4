/*
 * Overlays a title, cover, try-free label, play/pause button and full-screen button on a
 * NiceVideoPlayer. setUp and setInvalidMessage store the video URL and any blocking message first.
 * The play button then either shows that message or drives the player, handing the stored URL to a
 * player that has none before its first start. State and mode changes update the cover and icon
 * and are forwarded to the PlayControlListener, which receives invalidMessage as the error text.
 */
package com.evrodor.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrodor.common.util.ToastUtils;
import com.evrodor.yeemiao.R;
import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.xiao.nicevideoplayer.NiceVideoPlayerController;

/**
 * 课程视频的控制层: 标题、封面、播放/暂停、全屏切换和试看标记; 状态和屏幕模式的变化交给 PlayControlListener
 */
public class VideoPlayController extends NiceVideoPlayerController implements View.OnClickListener {
    private final RemoteImageView coverView;
    private final TextView titleView;
    private final TextView tryFreePlayView;
    private final ImageView playButton;
    private final ImageView fullScreenButton;
    private PlayControlListener playStateListener;
    /**
     * Kept here and passed to the player only when playback first starts from idle.
     */
    private String videoUrl;
    /**
     * 不能播放的原因; 不为空时点击播放只提示它
     */
    private String invalidMessage;

    public VideoPlayController(Context context) {
        super(context);
        coverView = new RemoteImageView(context);
        coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(coverView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setSingleLine(true);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        tryFreePlayView = new TextView(context);
        tryFreePlayView.setTextColor(Color.WHITE);
        tryFreePlayView.setText(R.string.video_try_free_play);
        tryFreePlayView.setVisibility(GONE);
        addView(tryFreePlayView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START));
        playButton = new ImageView(context);
        addView(playButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        fullScreenButton = new ImageView(context);
        fullScreenButton.setImageResource(android.R.drawable.ic_menu_crop);
        addView(fullScreenButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        playButton.setOnClickListener(this);
        fullScreenButton.setOnClickListener(this);
        // Starts in the idle look with the cover shown and the play icon; the try-free label stays
        // hidden until setTryFreePlay.
        reset();
    }

    public void setPlayStateListener(PlayControlListener playStateListener) {
        this.playStateListener = playStateListener;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setCoverImageUrl(String url) {
        coverView.showUrl(url, 0);
    }

    /**
     * 设置视频地址; 新的地址清除之前的不可播放信息
     *
     * @param url 视频地址
     */
    public void setUp(String url) {
        this.videoUrl = url;
        this.invalidMessage = null;
    }

    /**
     * 回到待播放状态: 显示封面和播放按钮
     */
    public void prepare() {
        reset();
    }

    public void setTryFreePlay(boolean tryFreePlay) {
        tryFreePlayView.setVisibility(tryFreePlay ? VISIBLE : GONE);
    }

    public void setInvalidMessage(String invalidMessage) {
        this.invalidMessage = invalidMessage;
    }

    @Override
    public void onClick(View v) {
        // All buttons are ignored until a player is attached.
        if (mNiceVideoPlayer == null) {
            return;
        }
        if (v == playButton) {
            // A blocking message takes precedence over every player state, so even a playing video
            // is not paused from this button while one is set.
            if (invalidMessage != null) {
                ToastUtils.show(invalidMessage);
            } else if (mNiceVideoPlayer.isPlaying()) {
                mNiceVideoPlayer.pause();
            } else if (mNiceVideoPlayer.isIdle()) {
                // The URL is handed over only when the player has none, so a later setUp does not
                // replace the URL of a player that already has one.
                if (videoUrl != null && mNiceVideoPlayer.getUrl() == null) {
                    mNiceVideoPlayer.setUp(videoUrl, null);
                }
                mNiceVideoPlayer.start();
            } else {
                // Any other non-playing state goes through restart.
                mNiceVideoPlayer.restart();
            }
        } else if (v == fullScreenButton) {
            // Toggles according to the player's own full-screen flag.
            if (mNiceVideoPlayer.isFullScreen()) {
                mNiceVideoPlayer.exitFullScreen();
            } else {
                mNiceVideoPlayer.enterFullScreen();
            }
        }
    }

    @Override
    protected void onPlayStateChanged(int playState) {
        switch (playState) {
            case NiceVideoPlayer.STATE_PLAYING:
            case NiceVideoPlayer.STATE_BUFFERING_PLAYING:
                coverView.setVisibility(GONE);
                playButton.setImageResource(android.R.drawable.ic_media_pause);
                break;
            case NiceVideoPlayer.STATE_IDLE:
            case NiceVideoPlayer.STATE_COMPLETED:
                // Idle and completed bring the cover back; state changes never touch the title or
                // the try-free label.
                coverView.setVisibility(VISIBLE);
                playButton.setImageResource(android.R.drawable.ic_media_play);
                break;
            default:
                playButton.setImageResource(android.R.drawable.ic_media_play);
                break;
        }
        if (playStateListener != null) {
            // The listener hears every state after the views are updated. On STATE_ERROR the
            // message is the stored invalidMessage, which may be null; otherwise it is null.
            playStateListener.onPlayStateChanged(playState, playState == NiceVideoPlayer.STATE_ERROR ? invalidMessage : null);
        }
    }

    @Override
    protected void onPlayModeChanged(int playMode) {
        if (playStateListener != null) {
            playStateListener.onScreenModeChanged(playMode);
        }
    }

    @Override
    protected void reset() {
        // Leaves the title and try-free label as they are.
        coverView.setVisibility(VISIBLE);
        playButton.setImageResource(android.R.drawable.ic_media_play);
    }
}
