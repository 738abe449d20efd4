/*
 * Compact audio player bar that shows a cover, title, time text and a play/pause icon, and
 * switches between two panels. A playing flag drives both the icon and a frame animation. The
 * state setters change nothing when the state is already set, and the animation only starts while
 * playing. Clicks become calls on one PlayerViewClickListener, and the panel switch on click only
 * happens when that listener is set.
 */
package com.evrodor.module.player.ui;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evrodor.common.glide.RoundedCornerTransform;
import com.evrodor.common.util.click.SingleClick;
import com.evrodor.yeemiao.R;

public class AudioPlayerView extends LinearLayout implements View.OnClickListener {

    /**
     * Starts false, so setPausedState does nothing until setPlayingState has run once.
     */
    private boolean playing;
    private String coverUrl;
    private RelativeLayout pausePanel;
    private RelativeLayout playPanel;
    private ImageView coverView;
    private ImageView playIcon;
    private TextView titleView;
    private TextView timeView;
    private ImageView animationIcon;

    /**
     * Fetched lazily from animationIcon; that drawable must be an AnimationDrawable or the cast
     * throws.
     */
    private AnimationDrawable animation;

    private PlayerViewClickListener clickListener;

    public AudioPlayerView(Context context) {
        super(context);
        initViews();
    }

    public AudioPlayerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public AudioPlayerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Inflates into this view itself, so the views found below are its children.
        View contentView = inflate(getContext(), R.layout.ti, this);
        playPanel = contentView.findViewById(R.id.a_u);
        pausePanel = contentView.findViewById(R.id.a_t);
        coverView = contentView.findViewById(R.id.uu);
        playIcon = contentView.findViewById(R.id.v8);
        titleView = contentView.findViewById(R.id.am3);
        timeView = contentView.findViewById(R.id.am2);
        animationIcon = contentView.findViewById(R.id.v9);
        // Four views share this class as click listener, and onClick routes them by id.
        findViewById(R.id.us).setOnClickListener(this);
        findViewById(R.id.a_u).setOnClickListener(this);
        findViewById(R.id.v8).setOnClickListener(this);
        findViewById(R.id.a_t).setOnClickListener(this);
    }

    public void setCover(String cover) {
        // An empty cover shows the default drawable and leaves coverUrl as it was.
        if (TextUtils.isEmpty(cover)) {
            coverView.setImageResource(R.drawable.l7);
            return;
        }
        // The same URL as the last load is skipped, so repeated progress updates do not reload the
        // image.
        if (cover.equals(coverUrl)) {
            return;
        }
        coverUrl = cover;
        // Load errors fall back to the default drawable; the image is requested at the size of two
        // dimension resources, with centerCrop and a rounded-corner transform.
        RequestOptions omaRequestOptions = new RequestOptions().error(R.drawable.l7)
                .override((int) getContext().getResources().getDimension(R.dimen.hr), (int) getContext().getResources().getDimension(R.dimen.fl))
                .centerCrop()
                .transform(new RoundedCornerTransform((int) getContext().getResources().getDimension(R.dimen.lc), 0));
        Glide.with(getContext()).load(coverUrl).apply(omaRequestOptions).into(coverView);

    }

    public void setPausedState() {
        if (!playing) {
            return;
        }
        playing = false;
        playIcon.setImageResource(R.drawable.la);
        stopAnimation();
    }

    public void setPlayingState() {
        if (playing) {
            return;
        }
        playing = true;
        playIcon.setImageResource(R.drawable.l9);
        startAnimation();
    }

    public void setTitle(String title) {
        // An empty title keeps the current text, and an unchanged one skips setText.
        if (TextUtils.isEmpty(title)) {
            return;
        }
        if (title.equals(titleView.getText().toString())) {
            return;
        }
        titleView.setText(title);
    }

    public void setTime(String timeText) {
        timeView.setText(timeText);
    }

    public void showPausePanel() {
        pausePanel.setVisibility(VISIBLE);
        playPanel.setVisibility(GONE);
        // Whether the animation actually runs still depends on the playing flag.
        startAnimation();
    }

    public void showPlayPanel() {
        pausePanel.setVisibility(GONE);
        playPanel.setVisibility(VISIBLE);
        stopAnimation();
    }

    public void startAnimation() {
        // While not playing, this only caches the drawable.
        if (animation == null) {
            animation = (AnimationDrawable) animationIcon.getDrawable();
        }
        if (playing) {
            animation.start();
        }
    }

    public void stopAnimation() {
        if (animation == null) {
            animation = (AnimationDrawable) animationIcon.getDrawable();
        }
        animation.stop();
    }

    @Override
    @SingleClick(500)
    public void onClick(View v) {
        // With no listener, clicks are ignored entirely, including the panel switches below.
        if (clickListener == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.us:
                clickListener.onCloseClick();
                break;
            case R.id.v8:
                // Passes the view's own playing flag, not a value queried from the player.
                clickListener.onPlayPauseClick(playing);
                break;
            // Tapping the pause panel brings back the play panel and asks the host to show its
            // mask.
            case R.id.a_t:
                showPlayPanel();
                clickListener.showMask();
                break;
            // Tapping the play panel switches to the pause panel, hides the mask and reports a
            // cover click.
            case R.id.a_u:
                showPausePanel();
                clickListener.hideMask();
                clickListener.onCoverClick();
                break;
        }
    }

    public void setOnPlayerViewClickListener(PlayerViewClickListener listener) {
        clickListener = listener;
    }

    public interface PlayerViewClickListener {
        void onCloseClick();
        void onCoverClick();
        void onPlayPauseClick(boolean isPlaying);
        void showMask();
        void hideMask();
    }
}
