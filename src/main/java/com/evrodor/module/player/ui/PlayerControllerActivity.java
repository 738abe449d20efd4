/*
 * Base activity that overlays the shared floating audio player and a dimming mask on each screen's
 * content, and keeps them in step with PlayerManager. Setting the content view adds both views.
 * onResume refreshes visibility and registers the activity as both event listener and view
 * listener; onPause removes both. Player events update cover, title, state and time, save play
 * info and forward state to the JS callback. The player shows only in full-screen mode unless
 * forced hidden, and closing it records analytics, resets the mode and releases playback.
 */
package com.evrodor.module.player.ui;

import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evrodor.common.util.DateUtils2;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.camera.WebNavigator;
import com.evrodor.module.base.model.event.AppEvent;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.ui.BaseActivity;
import com.evrodor.module.player.PlayInfo;
import com.evrodor.module.player.PlayerManager;
import com.evrodor.module.player.contract.PlayerEventListener;
import com.evrodor.yeemiao.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PlayerControllerActivity extends BaseActivity
        implements PlayerEventListener,
        PlayerManager.PlayerViewListener,
        AudioPlayerView.PlayerViewClickListener {

    private static final String TAG = PlayerControllerActivity.class.getSimpleName();

    protected AudioPlayerView playerView;
    /**
     * Subclasses turn this off so cover clicks no longer open the web page.
     */
    protected boolean jumpEnabled = true;
    /**
     * When true, updateVisibility hides the player even in full-screen mode.
     */
    protected boolean forceHidden;

    private ViewGroup container;
    private View maskView;
    private ViewGroup.LayoutParams maskParams;

    @Override
    public void setContentView(View view) {
        // Both overloads build the overlay only after the content is in place.
        super.setContentView(view);
        initViews(getContentFrame());
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initViews(getContentFrame());
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume");
        // Refreshes before registering: the current state is read directly first, and later
        // changes arrive through callbacks.
        super.onResume();
        refreshView();
        // addListener forwards only while the service is connected, so until then this screen gets
        // no player events.
        PlayerManager.getInstance().addListener(this);
        PlayerManager.getInstance().setViewListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Registration follows the resumed state, so only the foreground screen reacts to events
        // and mode changes.
        PlayerManager.getInstance().removeListener(this);
        PlayerManager.getInstance().clearViewListener();
    }

    public void setJumpEnabled(boolean jumpEnabled) {
        this.jumpEnabled = jumpEnabled;
    }

    public void setForceHidden(boolean forceHidden) {
        this.forceHidden = forceHidden;
    }

    /**
     * 初始化View
     */
    protected void initViews(ViewGroup container) {
        this.container = container;
        maskView = new View(this);
        maskView.setBackgroundColor(getResources().getColor(R.color.a7));
        maskParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The mask is added before the player, so the player is drawn above it.
        this.container.addView(maskView, maskParams);
        // Starts hidden; showMask and hideMask toggle it from player clicks.
        maskView.setVisibility(View.GONE);
        playerView = new AudioPlayerView(this);
        this.container.addView(playerView, createPlayerParams());
        playerView.setOnPlayerViewClickListener(this);
        // Tapping the mask hides it and switches the player back to its pause panel.
        maskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                maskView.setVisibility(View.GONE);
                playerView.showPausePanel();
            }
        });
    }

    protected void refreshView() {
        updateVisibility();
    }

    protected FrameLayout.LayoutParams createPlayerParams() {
        // Full-width placement at the bottom centre; subclasses can override this or add a margin
        // with applyBottomMargin.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER | Gravity.BOTTOM;
        return params;
    }

    protected FrameLayout.LayoutParams applyBottomMargin(FrameLayout.LayoutParams layoutParams, int marginBottom) {
        // Changes the given params object and returns that same object.
        layoutParams.bottomMargin = marginBottom;
        return layoutParams;
    }

    /**
     * 更新播放器信息
     */
    protected void updatePlayerInfo() {
        if (playerView != null) {
            // Idle shows the paused look, and any non-idle state shows the playing look.
            if (PlayerManager.getInstance().isIdle()) {
                playerView.setPausedState();
            } else {
                playerView.setPlayingState();
            }
            PlayInfo playInfo = PlayerManager.getInstance().getPlayInfo();
            int currentPosition = PlayerManager.getInstance().getCurrentPosition();
            int totalDuration = PlayerManager.getInstance().getDuration();
            // With no info from the service, it falls back to the last saved info, hands it to the
            // service and restores its screen mode. The total then comes from the saved duration,
            // which onProgress fills in once playback reports one.
            if (playInfo == null) {
                playInfo = PlayerManager.getInstance().loadPlayInfo();
                if (playInfo != null) {
                    PlayerManager.getInstance().setPlayInfo(playInfo);
                    // setScreenMode also notifies the current view listener, which runs
                    // updateVisibility when that listener is this activity.
                    PlayerManager.getInstance().setScreenMode(playInfo.screenMode);
                    totalDuration = playInfo.duration;
                }
            }
            // The position stays whatever the service reported, which is 0 without a service.
            String currentStr = DateUtils2.formatTimestamp(currentPosition, "mm:ss");
            String totalStr = DateUtils2.formatTimestamp(totalDuration, "mm:ss");
            playerView.setTime(String.format(getResources().getString(R.string.c7), currentStr, totalStr));
            if (playInfo != null) {
                playerView.setCover(playInfo.cover);
                playerView.setTitle(playInfo.title);
            }
        }
    }

    protected void updateVisibility() {
        if (playerView != null) {
            // Shows the player only in full-screen mode and when not forced hidden. Showing it
            // hides the mask, resets to the pause panel, refreshes info and opens the visible-time
            // span.
            if (!forceHidden && PlayerManager.getInstance().isFullScreen()) {
                playerView.setVisibility(View.VISIBLE);
                maskView.setVisibility(View.GONE);
                playerView.showPausePanel();
                updatePlayerInfo();
                PlayerManager.getInstance().markViewVisible();
            } else {
                playerView.setVisibility(View.GONE);
                maskView.setVisibility(View.GONE);
            }
        }
    }

    protected void keepScreenOn() {
        Log.d(TAG, "setScreenOn");
        // Switches to full-screen mode only while playing; otherwise the mode is left unchanged.
        if (PlayerManager.getInstance().isPlaying()) {
            PlayerManager.getInstance().setScreenMode(PlayerManager.MODE_FULL_SCREEN);
        }
    }

    @Override
    public void onPlayPauseClick(boolean isPlaying) {
        // The flag comes from the view, so the event records the view's state before the toggle.
        if (isPlaying) {
            Analytics.trackEventWithValue("bofangqi_pause_c", AccountManager.getInstance().getUser().getUserId());
        } else {
            Analytics.trackEventWithValue("bofangqi_play_c", AccountManager.getInstance().getUser().getUserId());
        }
        PlayerManager.getInstance().togglePlayPause();
    }

    @Override
    public void onCloseClick() {
        Log.d(TAG, "onCloseClick");
        // The close analytics read the visible start time and the play info, so this runs before
        // the mode reset and release.
        PlayerManager.getInstance().recordViewClosed();
        // Persisted as normal mode, so the player stays hidden on other screens and after a
        // restart.
        PlayerManager.getInstance().setScreenMode(PlayerManager.MODE_NORMAL);
        PlayerManager.getInstance().release();
        // Called directly because the registered view listener may be a different screen, or none
        // when this runs from the event handler while paused.
        updateVisibility();
    }

    @Override
    public void onCoverClick() {
        Analytics.trackEventWithValue("bofangqi_c", AccountManager.getInstance().getUser().getUserId());
        // Opens a page only when jumping is enabled, play info exists and it has a web URL; the
        // analytics event above is sent in every case.
        if (jumpEnabled) {
            PlayInfo playInfo = PlayerManager.getInstance().getPlayInfo();
            if (playInfo != null) {
                if (!TextUtils.isEmpty(playInfo.webUrl)) {
                    WebNavigator.open(this, playInfo.webUrl, getTitleHelper(), false);
                }
            }
        }
    }

    @Override
    public void showMask() {
        maskView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideMask() {
        maskView.setVisibility(View.GONE);
    }


    @Override
    public void onPrepared(PlayInfo playInfo) {
        Log.d(TAG, "onPrepared");
        if (playerView != null) {
            playerView.setCover(playInfo.cover);
            playerView.setTitle(playInfo.title);
            playerView.setPlayingState();
        }
        // Saved so loadPlayInfo can restore it later when the service has none.
        PlayerManager.getInstance().savePlayInfo(playInfo);
        PlayerManager.getInstance().notifyJsCallback();
    }

    @Override
    public void onPaused() {
        Log.d(TAG, "onPlayerPaused");
        if (playerView != null) {
            playerView.setPausedState();
        }
        PlayerManager.getInstance().notifyJsCallback();
    }

    @Override
    public void onResumed() {
        Log.d(TAG, "onPlayerResume");
        if (playerView != null) {
            playerView.setPlayingState();
        }
        PlayerManager.getInstance().notifyJsCallback();
    }

    @Override
    public void onProgress(PlayInfo playInfo, int percent, int bufferScale, int progress, int duration) {
        Log.d(TAG, "onProgress");
        if (playerView != null) {
            // isShown is false when this view or any ancestor is hidden; updateVisibility then
            // shows it only in full-screen mode when not forced hidden.
            if (!playerView.isShown()) {
                updateVisibility();
            }
            // These setters skip unchanged values, so repeating them on every progress tick does
            // little work.
            playerView.setCover(playInfo.cover);
            playerView.setTitle(playInfo.title);
            playerView.setPlayingState();
            String currentStr = DateUtils2.formatTimestamp(progress, "mm:ss");
            String totalStr = DateUtils2.formatTimestamp(duration, "mm:ss");
            playerView.setTime(String.format(getResources().getString(R.string.c7), currentStr, totalStr));
        }
        PlayerManager.getInstance().notifyJsCallback();
        // Stores the first non-zero reported duration in the saved info, so updatePlayerInfo can
        // show a total before the service reports one.
        if (playInfo.duration == 0 && duration != 0) {
            playInfo.duration = duration;
            PlayerManager.getInstance().savePlayInfo(playInfo);
        }
    }

    @Override
    public void onFailed(String msg) {
        Log.d(TAG, "onPlayerFailed");
        if (playerView != null) {
            playerView.setPausedState();
        }
        PlayerManager.getInstance().notifyJsCallback();
    }

    @Override
    public void onEnded() {
        Log.d(TAG, "onPlayerEnd");
        if (playerView != null) {
            playerView.setPausedState();
        }
        PlayerManager.getInstance().notifyJsCallback();
    }

    @Override
    public void onReset() {
        if (playerView != null) {
            // Only the time text is reset; cover, title and play state stay as they were.
            playerView.setTime(String.format(getResources().getString(R.string.c7), "00:00", "00:00"));
        }
    }

    @Override
    public void onViewHidden() {
        updateVisibility();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AppEvent event) {
        // This one event type closes the player just like the close button; it runs on the main
        // thread because it changes views.
        if (event.getType() == 8004) {
            onCloseClick();
        }
    }
}
