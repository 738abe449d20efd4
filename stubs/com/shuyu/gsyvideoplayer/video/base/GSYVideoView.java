// Stand-in for GSYVideoPlayer's com.shuyu.gsyvideoplayer.video.base.GSYVideoView (GSY is served
// only by JitPack): a plain FrameLayout player view that keeps the library's state machine, media
// settings, audio focus and network-state fields under their real names. It decodes nothing:
// startPrepare hands the media to GSYVideoManager and the state stays "preparing" until a caller
// (or a test) sends onPrepared; no surface is built and no progress is reported.
package com.shuyu.gsyvideoplayer.video.base;

import android.content.Context;
import android.media.AudioManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.GSYMediaPlayerListener;
import com.shuyu.gsyvideoplayer.listener.GSYVideoProgressListener;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;
import com.shuyu.gsyvideoplayer.utils.NetInfoModule;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public abstract class GSYVideoView extends FrameLayout implements GSYMediaPlayerListener {
    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPAREING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PLAYING_BUFFERING_START = 3;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;

    protected int mCurrentState = -1;
    protected int mPlayPosition = -22;
    protected int mBackUpPlayingBufferState = -1;
    protected long mSeekOnStart = -1;
    protected long mCurrentPosition;
    protected long mSaveChangeViewTIme = 0;
    protected float mSpeed = 1;
    protected boolean mSounchTouch;
    protected boolean mCache = false;
    protected boolean mLooping = false;
    protected boolean mIfCurrentIsFullscreen = false;
    protected boolean mNetChanged = false;
    protected boolean mHadPlay = false;
    protected boolean mStartAfterPrepared = true;
    protected boolean mPauseBeforePrepared = false;
    protected boolean mHideKey = true;
    protected boolean mShowPauseCover = true;
    protected Context mContext;
    protected String mOriginUrl;
    protected String mUrl;
    protected String mTitle;
    protected String mNetSate = "NORMAL";
    protected String mPlayTag = "";
    protected String mOverrideExtension;
    protected File mCachePath;
    protected VideoAllCallBack mVideoAllCallBack;
    protected Map<String, String> mMapHeadData = new HashMap<>();
    protected NetInfoModule mNetInfoModule;
    protected AudioManager mAudioManager;
    protected GSYVideoProgressListener mGSYVideoProgressListener;

    protected AudioManager.OnAudioFocusChangeListener onAudioFocusChangeListener =
            new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    // A full loss only pauses here; GSYVideoPlayer releases its videos on it and
                    // pauses only on a transient loss.
                    if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT
                            || focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                        onVideoPause();
                    }
                }
            };

    public GSYVideoView(Context context) {
        super(context);
        init(context);
    }

    public GSYVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    protected void init(Context context) {
        mContext = context;
        mAudioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    public GSYVideoManager getGSYVideoManager() {
        return GSYVideoManager.instance();
    }

    /** Sets the state; the stand-in has no UI to change. */
    protected void setStateAndUi(int state) {
        mCurrentState = state;
    }

    public int getCurrentState() {
        return mCurrentState;
    }

    public boolean setUp(String url, boolean cacheWithPlay, File cachePath, Map<String, String> mapHeadData,
                         String title) {
        if (mapHeadData != null) {
            mMapHeadData.clear();
            mMapHeadData.putAll(mapHeadData);
        }
        mCache = cacheWithPlay;
        mCachePath = cachePath;
        mOriginUrl = url;
        mUrl = url;
        mTitle = title;
        setStateAndUi(CURRENT_STATE_NORMAL);
        // Always true here; GSYVideoPlayer returns false, leaving the state and mUrl as they were,
        // when this view is the active player and its view changed moments before.
        return true;
    }

    protected void prepareVideo() {
        createNetWorkState();
        startPrepare();
    }

    protected void startPrepare() {
        if (getGSYVideoManager().listener() != null) {
            getGSYVideoManager().listener().onCompletion();
        }
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onStartPrepared(mOriginUrl, mTitle, this);
        }
        getGSYVideoManager().setListener(this);
        getGSYVideoManager().setPlayTag(mPlayTag);
        getGSYVideoManager().setPlayPosition(mPlayPosition);
        mAudioManager.requestAudioFocus(onAudioFocusChangeListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        mBackUpPlayingBufferState = -1;
        getGSYVideoManager().prepare(mUrl, mMapHeadData == null ? new HashMap<String, String>() : mMapHeadData,
                mLooping, mSpeed, mCache, mCachePath, mOverrideExtension);
        setStateAndUi(CURRENT_STATE_PREPAREING);
    }

    /** Starts playing after the media was prepared. */
    protected void startAfterPrepared() {
        // GSYVideoPlayer also tells its manager to start the engine here; this stub only moves the
        // state to playing.
        mHadPlay = true;
        if (mSeekOnStart > 0) {
            getGSYVideoManager().seekTo(mSeekOnStart);
            mSeekOnStart = 0;
        }
        addTextureView();
        createNetWorkState();
        setStateAndUi(CURRENT_STATE_PLAYING);
        if (mPauseBeforePrepared) {
            onVideoPause();
            mPauseBeforePrepared = false;
        }
    }

    /** The stand-in builds no surface. */
    protected void addTextureView() {
    }

    /** Start/pause/resume as the library's start button does. */
    protected void clickStartIcon() {
        if (TextUtils.isEmpty(mUrl)) {
            return;
        }
        if (mCurrentState == CURRENT_STATE_NORMAL || mCurrentState == CURRENT_STATE_ERROR
                || mCurrentState == CURRENT_STATE_AUTO_COMPLETE || mCurrentState == -1) {
            prepareVideo();
        } else if (mCurrentState == CURRENT_STATE_PLAYING) {
            onVideoPause();
            setStateAndUi(CURRENT_STATE_PAUSE);
        } else if (mCurrentState == CURRENT_STATE_PAUSE) {
            if (!mHadPlay && !mStartAfterPrepared) {
                startAfterPrepared();
            }
            setStateAndUi(CURRENT_STATE_PLAYING);
        }
    }

    protected void createNetWorkState() {
        if (mNetInfoModule == null) {
            mNetInfoModule = new NetInfoModule(mContext.getApplicationContext(), new NetInfoModule.NetChangeListener() {
                @Override
                public void changed(String state) {
                    if (!mNetSate.equals(state)) {
                        mNetChanged = true;
                    }
                    mNetSate = state;
                }
            });
            mNetSate = mNetInfoModule.getCurrentConnectionType();
        }
    }

    protected void releaseNetWorkState() {
        mNetInfoModule = null;
    }

    protected boolean isCurrentMediaListener() {
        return getGSYVideoManager().listener() != null && getGSYVideoManager().listener() == this;
    }

    protected boolean isInPlayingState() {
        return mCurrentState >= 0 && mCurrentState != CURRENT_STATE_NORMAL
                && mCurrentState != CURRENT_STATE_AUTO_COMPLETE && mCurrentState != CURRENT_STATE_ERROR;
    }

    public void release() {
        mSaveChangeViewTIme = 0;
        if (isCurrentMediaListener()) {
            getGSYVideoManager().setListener(null);
            getGSYVideoManager().setLastListener(null);
            setStateAndUi(CURRENT_STATE_NORMAL);
        }
    }

    @Override
    public void onPrepared() {
        if (mCurrentState != CURRENT_STATE_PREPAREING) {
            return;
        }
        if (mStartAfterPrepared) {
            startAfterPrepared();
        } else {
            setStateAndUi(CURRENT_STATE_PAUSE);
            onVideoPause();
        }
    }

    @Override
    public void onAutoCompletion() {
        setStateAndUi(CURRENT_STATE_AUTO_COMPLETE);
        mSaveChangeViewTIme = 0;
        mCurrentPosition = 0;
        if (!mIfCurrentIsFullscreen) {
            getGSYVideoManager().setLastListener(null);
        }
        mAudioManager.abandonAudioFocus(onAudioFocusChangeListener);
        releaseNetWorkState();
        if (mVideoAllCallBack != null && isCurrentMediaListener()) {
            mVideoAllCallBack.onAutoComplete(mOriginUrl, mTitle, this);
        }
    }

    @Override
    public void onCompletion() {
        setStateAndUi(CURRENT_STATE_NORMAL);
        mSaveChangeViewTIme = 0;
        mCurrentPosition = 0;
        if (!mIfCurrentIsFullscreen) {
            getGSYVideoManager().setListener(null);
            getGSYVideoManager().setLastListener(null);
        }
        getGSYVideoManager().setCurrentVideoHeight(0);
        getGSYVideoManager().setCurrentVideoWidth(0);
        mAudioManager.abandonAudioFocus(onAudioFocusChangeListener);
        releaseNetWorkState();
    }

    @Override
    public void onBufferingUpdate(int percent) {
    }

    @Override
    public void onSeekComplete() {
    }

    @Override
    public void onError(int what, int extra) {
        // Every call enters the error state and mNetChanged is never read; GSYVideoPlayer reloads
        // instead when the network changed.
        setStateAndUi(CURRENT_STATE_ERROR);
    }

    @Override
    public void onInfo(int what, int extra) {
    }

    @Override
    public void onVideoSizeChanged() {
    }

    @Override
    public void onBackFullscreen() {
    }

    @Override
    public void onVideoPause() {
        if (mCurrentState == CURRENT_STATE_PREPAREING) {
            mPauseBeforePrepared = true;
        }
        // GSYVideoPlayer also saves the engine's position in mCurrentPosition and pauses the
        // engine; this stub leaves mCurrentPosition as it was, so onVideoResume seeks only if a
        // caller has set it above 0.
        if (mCurrentState == CURRENT_STATE_PLAYING) {
            setStateAndUi(CURRENT_STATE_PAUSE);
        }
    }

    @Override
    public void onVideoResume() {
        onVideoResume(true);
    }

    @Override
    public void onVideoResume(boolean seek) {
        mPauseBeforePrepared = false;
        if (mCurrentState == CURRENT_STATE_PAUSE) {
            if (seek && mCurrentPosition > 0) {
                getGSYVideoManager().seekTo(mCurrentPosition);
            }
            setStateAndUi(CURRENT_STATE_PLAYING);
        }
    }

    public void setSpeed(float speed) {
        setSpeed(speed, false);
    }

    public void setSpeed(float speed, boolean soundTouch) {
        mSpeed = speed;
        mSounchTouch = soundTouch;
    }

    public void setSpeedPlaying(float speed, boolean soundTouch) {
        setSpeed(speed, soundTouch);
        // The manager here takes only the speed; GSYVideoPlayer passes the sound-touch flag on as
        // well.
        getGSYVideoManager().setSpeedPlaying(speed);
    }

    public float getSpeed() {
        return mSpeed;
    }

    public String getPlayTag() {
        return mPlayTag;
    }

    public void setPlayTag(String playTag) {
        this.mPlayTag = playTag;
    }

    public void setGSYVideoProgressListener(GSYVideoProgressListener videoProgressListener) {
        this.mGSYVideoProgressListener = videoProgressListener;
    }

    public void setStartAfterPrepared(boolean startAfterPrepared) {
        this.mStartAfterPrepared = startAfterPrepared;
    }

    public void setHideKey(boolean hideKey) {
        this.mHideKey = hideKey;
    }

    public void setShowPauseCover(boolean showPauseCover) {
        this.mShowPauseCover = showPauseCover;
    }
}
