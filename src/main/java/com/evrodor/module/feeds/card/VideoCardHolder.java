/*
 * Video feed card: binds the title (with an optional seal icon), cover, duration, recommendation
 * and read/praise counts, and drives a NiceVideoPlayer through a VideoController whose callbacks
 * come back to this class. The player is set up again only when the video URL changes, and it is
 * paused when the card hides. State and mode callbacks feed analytics. Its onShow sends its own
 * exposure event and does not call super.onShow, so the base "feeds_s" event is not sent from
 * there.
 */
package com.evrodor.module.feeds.card;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evrodor.common.util.NumberFormatUtils;
import com.evrodor.common.widget.VideoButtonListener;
import com.evrodor.common.widget.VideoController;
import com.evrodor.common.widget.VerticalImageSpan;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.analytics.EventBuilder;
import com.evrodor.module.base.model.vo.Content;
import com.evrodor.module.base.widget.PagerVisibilityOwner;
import com.evrodor.yeemiao.R;
import com.videoplayer.NiceVideoPlayer;

public class VideoCardHolder extends BaseContentHolder implements View.OnClickListener, VideoButtonListener, NiceVideoPlayer.OnPlayerStateListener {
    private TextView nameText;
    private TextView statsText;
    private TextView recommendText;
    private NiceVideoPlayer videoPlayer;
    private VideoController videoController;

    /**
     * URL last handed to the player; bind compares against it so the same video is not released
     * and set up again.
     */
    private String videoUrl;

    /**
     * Wall-clock time of the last play-state 3 callback, used to compute the watch duration.
     */
    private long startTime;

    public VideoCardHolder(Context context, PagerVisibilityOwner pageViewController) {
        super(context, pageViewController);
    }


    @Override
    public void init() {
        super.init();
        nameText = findViewById(R.id.am3);
        videoPlayer = findViewById(R.id.xb);
        // Player type 222 is passed through unchanged to the player library.
        videoPlayer.setPlayerType(222);

        videoController = new VideoController(getContext());
        // This holder receives both the controller's play-state callbacks and the player's click
        // callbacks.
        videoController.setPlayStateListener(this);
        videoPlayer.setController(videoController);
        videoPlayer.setOnPlayerClickListener(this);
        statsText = findViewById(R.id.akx);
        recommendText = findViewById(R.id.al1);

        // Makes the whole card the click target after super.init(), which may already have
        // attached the uc child.
        setOnClickListener(this);
    }

    @Override
    public void bind(int pos, Content data) {
        super.bind(pos, data);
        if (data != null) {
            // An authenticationStatus of 20 turns on the seal icon before the title.
            setTitle(data.contentName, data.authenticationStatus == 20);
            if (data.imgUrls != null) {
                String[] icons = data.imgUrls.split(",");
                if (icons.length > 0) {
                    videoController.setCoverImageUrl(icons[0]);
                }
            }
            // duration is passed straight to the controller.
            videoController.setTotalTime(data.duration);

            if (videoUrl == null || !videoUrl.equals(data.videoUrl)) {
                videoUrl = data.videoUrl;
                try{
                    // Releasing before setUp drops the previous video; an exception from either
                    // call is printed, and bind continues with the remaining views.
                    videoPlayer.release();
                    videoPlayer.setUp(this.data.videoUrl, null);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }

            boolean empty = TextUtils.isEmpty(data.recommendDesc);
            recommendText.setText(empty ? "" : data.recommendDesc);
            recommendText.setVisibility(empty ? View.GONE : View.VISIBLE);

            // With null stats, the stats line keeps whatever the previous bind set.
            if (data.stats != null) {
                // The line is shown when either count is non-zero; both counts go through
                // formatWan into the by string.
                if (data.stats.readQty != 0 || data.stats.praiseQty != 0) {
                    statsText.setVisibility(View.VISIBLE);
                    statsText.setText(getResources().getString(R.string.by, NumberFormatUtils.formatWan(data.stats.readQty), NumberFormatUtils.formatWan(data.stats.praiseQty)));
                } else {
                    statsText.setVisibility(View.GONE);
                    statsText.setText("");
                }
            }
        }

    }

    public void setTitle(String title, boolean authenticationFlag) {

        if (authenticationFlag) {

            // "#" is a one-character placeholder that the image span covers. The space is appended
            // only when the drawable loads; otherwise the title follows a plain "#".
            SpannableStringBuilder sbs = new SpannableStringBuilder("#");
            Drawable sealIcon = ContextCompat.getDrawable(getContext(), R.drawable.ox);
            if (sealIcon != null) {
                // The span sizes the icon from these bounds, so the drawable's minimum width and
                // height are used.
                sealIcon.setBounds(0, 0, sealIcon.getMinimumWidth(), sealIcon.getMinimumHeight());
                VerticalImageSpan imageSpan = new VerticalImageSpan(sealIcon);
                sbs.setSpan(imageSpan, 0, sbs.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                sbs.append(" ");
            }
            sbs.append(TextUtils.isEmpty(title) ? "" : title);
            // An empty title blanks the view even when the seal would apply.
            nameText.setText(TextUtils.isEmpty(title) ? "" : sbs);
        } else {
            nameText.setText(TextUtils.isEmpty(title) ? "" : title);
        }
    }


    @Override
    protected int getContentViewLayout() {
        return R.layout.k_;
    }

    @Override
    protected void onShow() {
        // visible is inherited; the video exposure event is sent only while the card is visible.
        if (visible) {
            EventBuilder.create("feeds_video_onbutton_s").withId(this.data.contentUrl).withType(getTypeLabel(this.data)).withPathItem(getPath()).send();
        }
    }

    @Override
    protected void onHide() {
        super.onHide();

        // Playback is paused when the card leaves view, but only while the player reports isPlaying() as
        // true.
        if (videoPlayer.isPlaying()) {
            videoPlayer.pause();
        }
    }

    //onbutton
    @Override
    public void reportPauseClick() {
        // Controller button callback; the event id is the item's URL.
        EventBuilder.create("feeds_video_onbutton_c").withId(this.data.contentUrl).withType(getTypeLabel(this.data)).withPathItem(getPath()).send();
    }

    @Override
    public void reportCloseClick() {
        EventBuilder.create("feeds_video_offbutton_c").withId(this.data.contentUrl).withType(getTypeLabel(this.data)).withPathItem(getPath()).send();
    }

    @Override
    public void onPlayStateChanged(int playState, String playUrl) {
        // Only states 3, 4 and 7 are handled: 3 starts the clock, and 4 or 7 reports the elapsed
        // time. For example, state 3 at 10000 ms and state 4 at 25000 ms send a duration of 15000
        // ms.
        switch (playState) {
            case 3:
                startTime = System.currentTimeMillis();
                break;
            case 4:
                long duration = System.currentTimeMillis() - startTime;
                Analytics.trackEventWithDuration("feeds_video_v", Long.valueOf(this.data.id), getPath(), duration);
                break;
            case 7:
                duration = System.currentTimeMillis() - startTime;
                Analytics.trackEventWithDuration("feeds_video_v", Long.valueOf(this.data.id), getPath(), duration);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPlayModeChanged(int mode) {
        switch (mode) {
            case 11:
                // Mode 11 is the only mode reported; unlike the other events, the id here is the
                // numeric item id.
                EventBuilder.create("feeds_video_full_c").withId(Long.valueOf(this.data.id)).withType(getTypeLabel(this.data)).withPathItem(getPath()).send();
                break;
            default:
                break;
        }

    }
}
