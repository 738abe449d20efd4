/*
 * Feed card that plays a Content item's video inline through a NiceVideoPlayer driven by a
 * VideoController, and shows its title, cover, duration and read and praise counts. bind reloads
 * the player only when the video URL changes, so rebinding the same item keeps its playback. The
 * view is also the player's click listener and the controller's play-state listener: play states
 * time how long the video ran, and screen-mode and button callbacks send analytics events tagged
 * with the item and this view's path. Hiding the card pauses a playing video.
 */
package com.evrodor.module.home.ui.inoculation;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evrodor.common.util.NumberFormatUtils;
import com.evrodor.common.widget.VerticalImageSpan;
import com.evrodor.common.widget.VideoButtonListener;
import com.evrodor.common.widget.VideoController;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.analytics.EventBuilder;
import com.evrodor.module.base.model.vo.Content;
import com.evrodor.module.base.widget.PagerVisibilityOwner;
import com.evrodor.yeemiao.R;
import com.videoplayer.NiceVideoPlayer;

public class VideoContentView extends ArticleContentView implements View.OnClickListener, VideoButtonListener, NiceVideoPlayer.OnPlayerStateListener {
    private NiceVideoPlayer videoPlayer;
    private VideoController videoController;
    private TextView titleView;
    private TextView statsView;

    public VideoContentView(Context context, PagerVisibilityOwner owner) {
        super(context, owner);
    }

    @Override
    public void init() {
        super.init();
        titleView = findViewById(R.id.am3);
        videoPlayer = findViewById(R.id.xb);
        videoPlayer.setPlayerType(222);
        videoController = new VideoController(getContext());
        videoController.setPlayStateListener(this);
        videoPlayer.setController(videoController);
        videoPlayer.setOnPlayerClickListener(this);
        statsView = findViewById(R.id.akx);
        // The whole card is registered as well, so taps anywhere on it reach onClick from
        // ArticleContentView, not only taps on an R.id.uc child.
        setOnClickListener(this);
    }

    @Override
    public void bind(int position, Content data) {
        super.bind(position, data);
        if (data != null) {
            // An authenticationStatus of 20 puts a badge before the title; see setTitle.
            setTitle(data.contentName, data.authenticationStatus == 20);

            if (data.imgUrls != null) {
                // imgUrls is a comma-separated list and its first entry is the cover, e.g.
                // "a.jpg,b.jpg" gives "a.jpg"; a string of only commas splits to an empty array
                // and sets no cover.
                String[] imgs = data.imgUrls.split(",");
                if (imgs.length > 0) {
                    videoController.setCoverImageUrl(imgs[0]);
                }
            }
            videoController.setTotalTime(data.duration);

            // lastVideoUrl holds the URL loaded into the player; releasing and setting up again
            // only on a change keeps an unchanged video from restarting on each bind.
            if (lastVideoUrl == null || !lastVideoUrl.equals(data.videoUrl)) {
                lastVideoUrl = data.videoUrl;
                try {
                    videoPlayer.release();
                    videoPlayer.setUp(this.data.videoUrl,null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (data.stats != null) {
                // When both counts are zero the row is hidden and cleared; otherwise each count is
                // formatted by NumberFormatUtils.formatWan into the R.string.by template.
                if (data.stats.readQty == 0 && data.stats.praiseQty == 0) {
                    statsView.setVisibility(View.GONE);
                    statsView.setText("");
                } else {
                    statsView.setVisibility(View.VISIBLE);
                    statsView.setText(getResources().getString(R.string.by, NumberFormatUtils.formatWan(data.stats.readQty), NumberFormatUtils.formatWan(data.stats.praiseQty)));
                }

            }

        }
    }

    /**
     * isAuthentic puts the R.drawable.ox badge before the title; a null or empty title shows
     * nothing, badge included.
     */
    public void setTitle(String title, boolean isAuthentic) {
        if (isAuthentic) {
            // The "#" is a placeholder character that the image span covers, so the badge takes
            // one character slot; e.g. title "Flu" becomes badge, space, "Flu". If the drawable
            // cannot be loaded, the "#" stays as plain text and no space follows.
            SpannableStringBuilder text = new SpannableStringBuilder("#");
            Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.ox);
            if (drawable != null) {
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                text.setSpan(new VerticalImageSpan(drawable), 0, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                text.append(" ");
            }
            text.append(TextUtils.isEmpty(title) ? "" : title);
            titleView.setText(TextUtils.isEmpty(title) ? "" : text);
        } else {
            titleView.setText(TextUtils.isEmpty(title) ? "" : title);
        }
    }


    @Override
    protected void onShow() {
        // Replaces the article exposure event with a video one and does not call super, so video
        // cards send only this event; ArticleContentView.bind calls it each time a new contentUrl
        // is bound.
        if (visible) {
            EventBuilder.create("feeds_video_onbutton_s").withId(data.contentUrl).withType(getContentTypeName(data)).withPathItem(getPath()).send();
        }
    }

    @Override
    protected void onHide() {
        super.onHide();
        // Pausing on hide stops a hidden card from playing on.
        if (videoPlayer.isPlaying()) {
            videoPlayer.pause();
        }
    }

    private long playStartTime;
    private String lastVideoUrl;

    /**
     * VideoButtonListener callbacks; the pause and close events differ only in name and carry
     * contentUrl, the content type and this view's path.
     */
    @Override
    public void reportPauseClick() {
        EventBuilder.create("feeds_video_onbutton_c").withId(data.contentUrl).withType(getContentTypeName(data)).withPathItem(getPath()).send();
    }

    @Override
    public void reportCloseClick() {
        EventBuilder.create("feeds_video_offbutton_c").withId(data.contentUrl).withType(getContentTypeName(data)).withPathItem(getPath()).send();
    }

    @Override
    public void onPlayStateChanged(int state, String msg) {
        // State 3 stamps the wall-clock start; states 4 and 7 each report the milliseconds since
        // that stamp under feeds_video_v with the item id, e.g. a stamp at 10000 and a report at
        // 25000 give 15000.
        if (state == 3) {
            playStartTime = System.currentTimeMillis();
        } else if (state == 4) {
            long size = System.currentTimeMillis() - playStartTime;
            Analytics.trackEventWithDuration("feeds_video_v", data.id, getPath(), size);
        } else if (state == 7) {
            long size = System.currentTimeMillis() - playStartTime;
            Analytics.trackEventWithDuration("feeds_video_v", data.id, getPath(), size);
        }
    }

    @Override
    public void onPlayModeChanged(int screenMode) {
        // Only screen mode 11 sends an event, and that event uses data.id rather than contentUrl
        // as its id.
        if (screenMode == 11) {
            EventBuilder.create("feeds_video_full_c").withId(data.id).withType(getContentTypeName(data)).withPathItem(getPath()).send();
        }
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.nc;
    }
}
