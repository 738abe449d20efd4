/*
 * Feed card that plays a video inline with NiceVideoPlayer and a VideoController, on top of
 * ContentItemWidget's click handling. bind sets title, cover and duration and prepares the player
 * again only when the video URL changes. The widget listens to the controller and the player and
 * sends analytics for impressions, the pause and close buttons, play duration and full-screen
 * mode, all read from the bound data. onHide pauses a playing video.
 */
package com.evrodor.module.health.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evrodor.common.widget.VideoButtonListener;
import com.evrodor.common.widget.VideoController;
import com.evrodor.common.widget.VerticalImageSpan;
import com.evrodor.common.util.NumberFormatUtils;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.analytics.EventBuilder;
import com.evrodor.module.base.model.vo.Content;
import com.evrodor.module.base.widget.PagerVisibilityOwner;
import com.evrodor.yeemiao.R;
import com.videoplayer.NiceVideoPlayer;

public class VideoItemWidget extends ContentItemWidget implements View.OnClickListener, VideoButtonListener, NiceVideoPlayer.OnPlayerStateListener {
    private TextView titleView;
    private VideoController playerController;
    private NiceVideoPlayer videoPlayer;
    private TextView statsView;
    private TextView descView;

    /**
     * URL the player was last set up with; compared in bind so binding the same video again keeps
     * its playback.
     */
    private String videoUrl;

    public VideoItemWidget(Context context, PagerVisibilityOwner pagerVisibilityOwner) {
        super(context, pagerVisibilityOwner);
    }

    @Override
    public void init() {
        super.init();
        titleView = (TextView) findViewById(R.id.am3);
        videoPlayer = (NiceVideoPlayer) findViewById(R.id.xb);
        videoPlayer.setPlayerType(222);
        playerController = new VideoController(getContext());
        // The controller reports play state and button clicks to this widget.
        playerController.setPlayStateListener(this);

        videoPlayer.setController(playerController);
        // Player clicks go to onClick, which opens the content and sends the click event.
        videoPlayer.setOnPlayerClickListener(this);
        statsView = (TextView) findViewById(R.id.akx);
        descView = (TextView) findViewById(R.id.al1);
        // The whole card also becomes clickable, besides the listener ContentItemWidget.init
        // attached.
        setOnClickListener(this);
    }

    @Override
    public void bind(int position, Content item) {
        super.bind(position, item);
        if (item != null) {
            setTitle(item.contentName, item.authenticationStatus == 20);
            String images = item.imgUrls;
            if (images != null) {
                String[] imageOptions = item.imgUrls.split(",");
                if (imageOptions.length > 0) {
                    playerController.setCoverImageUrl(imageOptions[0]);
                }
            }
            playerController.setTotalTime(item.duration);
            // A new URL releases the player before setUp; an exception from either call is printed
            // and swallowed, with videoUrl already updated.
            if (videoUrl == null || !videoUrl.equals(item.videoUrl)) {
                videoUrl = item.videoUrl;
                try {
                    videoPlayer.release();
                    videoPlayer.setUp(data.videoUrl, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            boolean hasDesc = !TextUtils.isEmpty(item.recommendDesc);
            descView.setText(hasDesc ? item.recommendDesc : "");
            descView.setVisibility(hasDesc ? View.VISIBLE : View.GONE);
            // A null stats leaves the line as the previous bind set it; zero readQty and praiseQty
            // hide and clear it.
            if (item.stats != null) {
                if (item.stats.readQty == 0 && item.stats.praiseQty == 0) {
                    statsView.setVisibility(GONE);
                    statsView.setText("");
                } else {
                    statsView.setVisibility(VISIBLE);
                    String text = this.getResources().getString(R.string.by, NumberFormatUtils.formatWan(item.stats.readQty), NumberFormatUtils.formatWan(item.stats.praiseQty));
                    statsView.setText(text);
                }
            }
        }
    }

    /**
     * With isVip a "#" placeholder is replaced by drawable ox through a VerticalImageSpan and
     * followed by a space, so "Abc" shows as icon, space, Abc; if the drawable can't be loaded the
     * "#" stays as text. An empty title shows nothing either way.
     */
    public void setTitle(String title, boolean isVip) {
        if (isVip) {
            SpannableStringBuilder builder = new SpannableStringBuilder("#");
            Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.ox);
            if (drawable != null) {
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                VerticalImageSpan imageSpan = new VerticalImageSpan(drawable);
                builder.setSpan(imageSpan, 0, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                builder.append(" ");
            }
            builder.append(TextUtils.isEmpty(title) ? "" : title);
            titleView.setText(TextUtils.isEmpty(title) ? "" : builder);
        } else {
            titleView.setText(TextUtils.isEmpty(title) ? "" : title);
        }

    }


    /**
     * Does not call super.onShow, so ContentItemWidget's feeds_s impression is not sent for this
     * card; ContentItemWidget.bind calls this when the content URL changes.
     */
    @Override
    protected void onShow() {
        if (visible) {
            EventBuilder.create("feeds_video_onbutton_s").withId(data.contentUrl).withType(getTypeLabel(data)).withPathItem(getPath()).send();
        }
    }

    @Override
    protected void onHide() {
        super.onHide();
        // Hiding the card pauses playback so the video does not keep playing out of view.
        if (videoPlayer.isPlaying()) {
            videoPlayer.pause();
        }
    }

    @Override
    public void reportPauseClick() {
        EventBuilder.create("feeds_video_onbutton_c").withId(data.contentUrl).withType(getTypeLabel(data)).withPathItem(getPath()).send();
    }

    @Override
    public void reportCloseClick() {
        EventBuilder.create("feeds_video_offbutton_c").withId(data.contentUrl).withType(getTypeLabel(data)).withPathItem(getPath()).send();
    }

    /**
     * Set when play state 3 arrives; states 4 and 7 report the elapsed milliseconds since then, so
     * 3 at 1000 and 4 at 6000 send 5000 with data.id.
     */
    long playStartTime;

    @Override
    public void onPlayStateChanged(int playState, String msg) {
        if (playState == 3) {
            playStartTime = System.currentTimeMillis();
        } else if (playState == 4) {
            long duration = System.currentTimeMillis() - playStartTime;
            Analytics.trackEventWithDuration("feeds_video_v",data.id,getPath(),duration);
        } else if (playState == 7) {
            long duration = System.currentTimeMillis() - playStartTime;
            Analytics.trackEventWithDuration("feeds_video_v",data.id,getPath(),duration);
        }
    }

    @Override
    public void onPlayModeChanged(int fullScreenType) {
        // Only mode 11 sends the full-screen click event.
        if(fullScreenType == 11){
            EventBuilder.create("feeds_video_full_c").withId(data.id).withType(getTypeLabel(data)).withPathItem(getPath()).send();
        }
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.oy;
    }
}
