/*
 * Feed item that plays a BBS record's video inline with NiceVideoPlayer and a VideoController, and
 * reports analytics for impressions, pause and close taps, viewing time and full-screen mode. init
 * registers this holder with the controller and the player. bind fills the cover, counts and
 * duration, and it releases and resets the player only when the video URL changes. startTime is
 * shared between play-state callbacks to measure each viewing span, and onHide pauses playback
 * when the item is hidden.
 */
package com.evrodor.module.base.widget.item;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evrodor.common.util.NumberFormatUtils;
import com.evrodor.common.widget.VideoButtonListener;
import com.evrodor.common.widget.VideoController;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.analytics.EventBuilder;
import com.evrodor.module.base.model.vo.BBS;
import com.evrodor.module.base.widget.PagerVisibilityOwner;
import com.evrodor.yeemiao.R;
import com.videoplayer.NiceVideoPlayer;

public class VideoHolder extends BbsHolder implements View.OnClickListener, VideoButtonListener, NiceVideoPlayer.OnPlayerStateListener {


    private TextView titleView;
    private TextView statsView;
    private NiceVideoPlayer videoPlayer;
    private VideoController videoController;

    /**
     * The URL currently set on the player; bind compares against it so that rebinding the same
     * video does not reset the player.
     */
    private String videoUrl;

    /**
     * Wall-clock milliseconds stored when the player reports code 3; the later reports subtract it
     * to get the elapsed time.
     */
    private long startTime;

    public VideoHolder(Context context, PagerVisibilityOwner pagerVisibilityOwner) {
        super(context, pagerVisibilityOwner);
    }

    @Override
    public void init() {
        super.init();
        titleView = (TextView) findViewById(R.id.am3);
        videoPlayer = (NiceVideoPlayer) findViewById(R.id.xb);
        videoPlayer.setPlayerType(222);
        videoController = new VideoController(getContext());
        videoController.setPlayStateListener(this);
        videoPlayer.setController(videoController);
        videoPlayer.setOnPlayerClickListener(this);
        statsView = (TextView) findViewById(R.id.akx);
        // Also makes the whole item clickable, on top of any R.id.uc view that BbsHolder.init
        // wired; the item, that view and player clicks all reach BbsHolder.onClick.
        setOnClickListener(this);
    }

    @Override
    public void bind(int position, BBS data) {
        super.bind(position, data);
        titleView.setText(data.title);
        // When the record has no image URLs, the cover from the previous bind stays.
        if (data.imgUrls != null && data.imgUrls.size() > 0) {
            videoController.setCoverImageUrl(data.imgUrls.get(0));
        }
        // The second value is praiseQty rather than favoritesQty, and the format string is
        // R.string.by.
        statsView.setText(String.format(getResources().getString(R.string.by),
                NumberFormatUtils.formatWan(data.readQty),
                NumberFormatUtils.formatWan(data.praiseQty)));
        videoController.setTotalTime(data.duration);
        if (videoUrl == null || !videoUrl.equals(data.videoUrl)) {
            // 网址不同时重载数据源
            videoUrl = data.videoUrl;
            try {
                // The old source is released before setUp takes the new URL; any exception is
                // printed and bind returns normally with the text views already filled.
                videoPlayer.release();
                // Reads this.data, which super.bind has just set to the same object as data.
                videoPlayer.setUp(this.data.videoUrl, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onShow() {
        // Does not call super, so BbsHolder's feeds_s impression is not sent for video items; this
        // event, keyed by webUrl, is sent whenever visible is true.
        if (visible) {
            EventBuilder.create("feeds_video_onbutton_s").withId(this.data.webUrl).withType(getModuleName(this.data)).withPathItem(getPath()).send();
        }
    }

    @Override
    protected void onHide() {
        super.onHide();
        // Pauses only when the video is playing, so a hide while stopped or already paused calls
        // nothing on the player.
        if (videoPlayer.isPlaying()) {
            videoPlayer.pause();
        }
    }

    @Override
    public void reportPauseClick() {
        EventBuilder.create("feeds_video_onbutton_c").withId(this.data.webUrl).withType(getModuleName(this.data)).withPathItem(getPath()).send();
    }

    @Override
    public void reportCloseClick() {
        EventBuilder.create("feeds_video_offbutton_c").withId(this.data.webUrl).withType(getModuleName(this.data)).withPathItem(getPath()).send();
    }


    @Override
    public void onPlayStateChanged(int code, String msg) {
        // code 3 starts the timer; codes 4 and 7 report the elapsed time
        if (code == 3) {
            startTime = System.currentTimeMillis();
        } else if (code == 4) {
            // A start at 1000 ms and a code 4 report at 6000 ms log 5000 ms under the record's id.
            long duration = System.currentTimeMillis() - startTime;
            Analytics.trackEventWithDuration("feeds_video_v", this.data.id, getPath(), duration);
        } else if (code == 7) {
            long duration = System.currentTimeMillis() - startTime;
            Analytics.trackEventWithDuration("feeds_video_v", this.data.id, getPath(), duration);
        }
    }

    @Override
    public void onPlayModeChanged(int status) {
        // Only status 11 sends an event, and its id is data.id, while the other events here use
        // webUrl.
        if (status == 11) {
            EventBuilder.create("feeds_video_full_c").withId(this.data.id).withType(getModuleName(this.data)).withPathItem(getPath()).send();
        }
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.o4;
    }
}
