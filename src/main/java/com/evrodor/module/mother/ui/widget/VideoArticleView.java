/*
 * List item for video articles. It shows the title, with a badge icon when the certification
 * status is 20, and passes the first cover image and the duration to a VideoController attached to
 * a NiceVideoPlayer. It also shows read and praise counts. bind sets up the player again only when
 * the video address changes, onHide pauses playback, and the controller callbacks send play and
 * play-end analytics. init must run before bind, because bind uses the views and the controller
 * that init creates.
 */
package com.evrodor.module.mother.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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
import com.evrodor.module.base.model.vo.Article;
import com.evrodor.module.base.widget.PagerVisibilityOwner;
import com.evrodor.yeemiao.R;
import com.videoplayer.NiceVideoPlayer;

/**
 * 视频
 */
public class VideoArticleView extends ArticleItemView implements View.OnClickListener, VideoButtonListener, NiceVideoPlayer.OnPlayerStateListener {

    private TextView titleView;
    private NiceVideoPlayer videoPlayer;
    private VideoController controller;
    private TextView statsView;
    /**
     * Address last passed to setUp; bind compares against it, so binding the same video again
     * keeps the player's current state instead of releasing it.
     */
    private String currentVideoUrl;

    public VideoArticleView(Context context,PagerVisibilityOwner pagerVisibilityOwner) {
        super(context,pagerVisibilityOwner);
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.jj;
    }

    @Override
    public void init() {
        super.init();
        titleView = findViewById(R.id.am3);
        videoPlayer = findViewById(R.id.xb);
        videoPlayer.setPlayerType(222);
        controller = new VideoController(getContext());
        controller.setPlayStateListener(this);
        videoPlayer.setController(controller);
        videoPlayer.setOnPlayerClickListener(this);
        statsView = findViewById(R.id.akx);
        // Makes the whole item a click target in addition to whatever super.init wired; both go to
        // the inherited onClick, which opens the detail page.
        setOnClickListener(this);
    }


    @Override
    public void bind(int position, Article data) {
        super.bind(position, data);
        if (data != null) {
            showTitle(data.getTitle(),data.getCertificationStatus()==20);
            if (data.getImgUrl() != null) {
                // imgUrl holds comma-separated URLs and only the first becomes the cover, e.g.
                // "a.jpg,b.jpg" gives "a.jpg"; for "," split returns an empty array, which the
                // length check covers.
                String[] images = data.getImgUrl().split(",");
                if (images.length > 0) {
                    controller.setCoverImageUrl(images[0]);
                }
            }
            controller.setTotalTime(data.getDuration());
            if (currentVideoUrl == null || !currentVideoUrl.equals(data.getVideoAddress())) {
                currentVideoUrl = data.getVideoAddress();
                // currentVideoUrl is already updated, so if release or setUp throws, the exception
                // is only printed and the same address is not set up again on the next bind.
                try {
                    videoPlayer.release();
                    videoPlayer.setUp(data.getVideoAddress(), null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // When stats is null, the stats view keeps whatever the previous bind set.
            if (data.stats != null) {
                // The stats line is hidden when both counts are zero; otherwise both counts go
                // through formatWan into the string resource by.
                if (data.stats.getReadTotalQty() == 0 && data.stats.getPraiseQty() == 0) {
                    statsView.setVisibility(View.GONE);
                    statsView.setText("");
                } else {
                    statsView.setVisibility(View.VISIBLE);
                    statsView.setText(getResources().getString(R.string.by, NumberFormatUtils.formatWan(data.stats.getReadTotalQty()), NumberFormatUtils.formatWan(data.stats.getPraiseQty())));
                }

            }
        }
    }


    /**
     * With forceCheck, the ox drawable is laid as an image span over a one-character "#"
     * placeholder, followed by a space and the title. An empty or null title shows empty text in
     * both branches, which drops the icon too. If the drawable can't be loaded, the "#" stays as
     * plain text.
     */
    public void showTitle(String title,boolean forceCheck) {
        if (forceCheck) {
            SpannableStringBuilder builder = new SpannableStringBuilder("#");

            Drawable img = ContextCompat.getDrawable(getContext(), R.drawable.ox);

            if (img != null) {
                // The span draws the drawable inside these bounds, so it is sized to its minimum
                // width and height.
                img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());

                // Create a new ImageSpan
                VerticalImageSpan span = new VerticalImageSpan(img);

                // Apply the new span to the Spannable
                builder.setSpan(span, 0, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                builder.append(" ");
            }

            if (!TextUtils.isEmpty(title)) {
                builder.append(title);
            }

            titleView.setText(TextUtils.isEmpty(title)?"":builder);

        } else {
            titleView.setText(TextUtils.isEmpty(title)?"":title);
        }
    }

    @Override
    protected void onHide() {
        super.onHide();
        // Pauses only a playing video, so an item that scrolls out of view stops playback.
        if (videoPlayer.isPlaying()) {
            videoPlayer.pause();
        }
    }

    /**
     * This empty body replaces ArticleItemView.onShow, so the BaseItemView.onShow chain does not
     * run for video items.
     */
    @Override
    protected void onShow() {

    }

    @Override
    public void onPlayModeChanged(int playerState) {

    }

    @Override
    public void reportPauseClick() {
        // Sends video_play keyed by the detail URL and this item's path.
        EventBuilder.create("video_play").withId((Object) data.getDetailUrl()).withPathItem(getPath()).send();
    }

    @Override
    public void reportCloseClick() {

    }

    @Override
    public void onPlayStateChanged(int progress, String currentPosition) {
        // Only state value 7 sends video_play_end with the article id and path.
        if (progress == 7) {

            Analytics.trackEventWithTwoValues("video_play_end", data.getId(), getPath());
        }
    }

    /**
     * Exposes the controller so callers can drive playback of this item.
     */
    public VideoController getVideoplayerController() {
        return controller;
    }
}
