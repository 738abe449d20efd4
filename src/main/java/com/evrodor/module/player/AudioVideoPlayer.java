/*
 * Turns the GSY standard video player into an audio-oriented player that plays through the shared
 * global video manager. At init it keeps only the audio manager and context, and it attaches no
 * texture view. startPrepare claims the manager for this instance, first letting the previous
 * listener run its completion handling. It then requests audio focus and asks the manager to
 * prepare the current URL. onAutoCompletion and onCompletion undo that claim, give up audio focus
 * and release the network watcher, and callbacks go to mVideoAllCallBack when one is set.
 */
package com.evrodor.module.player;

import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;

import com.shuyu.gsyvideoplayer.utils.NetInfoModule;

import java.util.HashMap;

public class AudioVideoPlayer extends com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer {
    public AudioVideoPlayer(Context context) {
        super(context);
    }

    public AudioVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init(Context context) {
        // Only the audio manager and context are set up here; startPrepare and both completion
        // handlers rely on mAudioManager being non-null.
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mContext = context;
    }

    @Override
    protected void startPrepare() {
        //控制全局
        if (getGSYVideoManager().listener() != null) {
            // The manager's current listener is told it completed before this instance replaces
            // it, so the previously active player runs its completion handling first.
            getGSYVideoManager().listener().onCompletion();
        }

        if(this.mVideoAllCallBack != null) {
            this.mVideoAllCallBack.onStartPrepared(this.mOriginUrl, this.mTitle, this);
        }


        // From here on the global manager delivers player events to this instance.
        getGSYVideoManager().setListener(this);

        getGSYVideoManager().setPlayTag(mPlayTag);
        getGSYVideoManager().setPlayPosition(this.mPlayPosition);

        // Focus is requested before prepare; both completion handlers abandon it with the same
        // listener object.
        this.mAudioManager.requestAudioFocus(this.onAudioFocusChangeListener, 3, 2);
        this.mBackUpPlayingBufferState = -1;
        // A null header map is replaced by an empty HashMap, so prepare always receives a map.
        this.getGSYVideoManager().prepare(this.mUrl, this.mMapHeadData==null?new HashMap():this.mMapHeadData, this.mLooping, this.mSpeed, this.mCache, this.mCachePath, this.mOverrideExtension);

        this.setStateAndUi(1);
    }
    @Override
    protected void createNetWorkState() {
        if (mNetInfoModule == null) {
            // Created only once per player, and it is given the application context rather than
            // this view's context.
            mNetInfoModule = new NetInfoModule(getContext().getApplicationContext(), new NetInfoModule.NetChangeListener() {
                @Override
                public void changed(String path) {
                    // A different network state sets mNetChanged.
                    if (!mNetSate.equals(path)) {
                        mNetChanged = true;
                    }
                    mNetSate = path;
                }
            });
            // Seeds mNetSate with the connection type at creation, so changed() has a value to
            // compare against.
            mNetSate = mNetInfoModule.getCurrentConnectionType();
        }
    }

    @Override
    public void onAutoCompletion() {
        setStateAndUi(6);
        mSaveChangeViewTIme = 0;
        mCurrentPosition = 0;
        // In fullscreen the last listener is kept; otherwise it is cleared so the manager no
        // longer points back to this instance.
        if (!mIfCurrentIsFullscreen) {
            getGSYVideoManager().setLastListener((com.shuyu.gsyvideoplayer.listener.GSYMediaPlayerListener) null);
        }
        mAudioManager.abandonAudioFocus(this.onAudioFocusChangeListener);
        releaseNetWorkState();
        // The auto-complete callback fires only while this instance is still the manager's current
        // listener.
        if(this.mVideoAllCallBack != null && this.isCurrentMediaListener()) {
            this.mVideoAllCallBack.onAutoComplete(this.mOriginUrl, this.mTitle, this);
        }
    }

    @Override
    public void onCompletion() {
        // Sets state 0, clears both global manager listeners unless mIfCurrentIsFullscreen is set and zeroes the
        // manager's counters.
        setStateAndUi(0);
        mSaveChangeViewTIme = 0;
        mCurrentPosition = 0;
        if (!mIfCurrentIsFullscreen) {
            getGSYVideoManager().setListener((com.shuyu.gsyvideoplayer.listener.GSYMediaPlayerListener) null);
            getGSYVideoManager().setLastListener((com.shuyu.gsyvideoplayer.listener.GSYMediaPlayerListener) null);
        }
        getGSYVideoManager().setCurrentVideoHeight(0);
        getGSYVideoManager().setCurrentVideoWidth(0);
        mAudioManager.abandonAudioFocus(this.onAudioFocusChangeListener);
        releaseNetWorkState();
    }
    @Override
    protected void addTextureView() {
    }
}
