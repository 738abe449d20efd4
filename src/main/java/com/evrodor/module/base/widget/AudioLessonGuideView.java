/*
 * A frame view that inflates a guide layout with four panels: free trial play, trial complete,
 * image guide and retry after an error. Each public show method makes the view visible with a
 * single panel showing. Taps on the play-type controls hide their panel, pass the tap to
 * playClickListener, and then either show the image guide or dismiss the whole view. Dismissal
 * clears replayEnabled. After that, play taps and resetGuide hide the view instead of returning to
 * the image guide.
 */
package com.evrodor.module.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evrodor.yeemiao.R;

import java.util.Locale;

public class AudioLessonGuideView extends com.rey.material.widget.FrameLayout implements View.OnClickListener {

    private View replayView;
    private View imageGuideView;
    private View tryFreePlayView;
    private View tryFreePlayCompleteView;
    private View tryFreePlayButton;
    /**
     * Gets taps from the replay view, the free-trial play button and the retry button. When it is
     * null, those taps only switch panels. It can be set directly or through setPlayClickListener.
     */
    public View.OnClickListener playClickListener;
    private View retryPlayView;
    private View retryButton;
    private TextView retryTipText;

    /**
     * Only hide() writes this flag, and it always writes false. After the first dismissal, onClick
     * and resetGuide never bring the image guide back, but the public show methods still work.
     */
    private boolean replayEnabled = true;

    public AudioLessonGuideView(Context context) {
        super(context);
        initView(context);
    }

    public AudioLessonGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AudioLessonGuideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        // The layout is inflated into this view, so the panels become its children. Each lookup
        // below must find its view, or the setOnClickListener calls that follow fail.
        LayoutInflater.from(context).inflate(R.layout.audio_lesson_image_guide, this);

        replayView = findViewById(R.id.replay_audio);
        imageGuideView = findViewById(R.id.image_guide);

        tryFreePlayView = findViewById(R.id.try_free_play_audio);
        tryFreePlayCompleteView = findViewById(R.id.try_free_play_audio_complete);
        tryFreePlayButton = findViewById(R.id.try_free_play_audio_button);

        retryPlayView = findViewById(R.id.retry_play);
        retryTipText = (TextView) findViewById(R.id.retry_tip);
        retryButton = findViewById(R.id.retry_button);
        retryButton.setOnClickListener(this);

        replayView.setOnClickListener(this);
        imageGuideView.setOnClickListener(this);
        tryFreePlayButton.setOnClickListener(this);
    }

    public void setPlayClickListener(View.OnClickListener listener) {
        this.playClickListener = listener;
    }

    /**
     * Each of the four show methods makes this view visible and leaves exactly one of the four
     * panels visible.
     */
    public void showTryFreePlay() {
        setVisibility(VISIBLE);
        tryFreePlayView.setVisibility(VISIBLE);
        imageGuideView.setVisibility(GONE);
        tryFreePlayCompleteView.setVisibility(GONE);
        retryPlayView.setVisibility(GONE);
    }

    public void showTryFreePlayComplete() {
        setVisibility(VISIBLE);
        tryFreePlayView.setVisibility(GONE);
        imageGuideView.setVisibility(GONE);
        tryFreePlayCompleteView.setVisibility(VISIBLE);
        retryPlayView.setVisibility(GONE);
    }

    public void showImageGuide() {
        setVisibility(VISIBLE);
        tryFreePlayView.setVisibility(GONE);
        imageGuideView.setVisibility(VISIBLE);
        tryFreePlayCompleteView.setVisibility(GONE);
        retryPlayView.setVisibility(GONE);
    }

    public void showError(String msg) {
        setVisibility(VISIBLE);
        tryFreePlayView.setVisibility(GONE);
        imageGuideView.setVisibility(GONE);
        tryFreePlayCompleteView.setVisibility(GONE);
        // msg fills the %s slot, and a null msg prints as "null". The text is set before the retry
        // panel is revealed.
        retryTipText.setText(String.format(Locale.CHINESE, "Error %s 播放失败,请重试", msg));
        retryPlayView.setVisibility(VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Views are matched by id. Replay hides the trial-complete panel, and the free-trial
        // button hides the free-trial panel.
        if (v.getId() == replayView.getId() || v.getId() == tryFreePlayButton.getId()) {
            if (v.getId() == replayView.getId()) {
                tryFreePlayCompleteView.setVisibility(GONE);
            } else {
                tryFreePlayView.setVisibility(GONE);
            }
            // The listener runs before the panel switch below. If it calls a show method itself,
            // the following showImageGuide or hide overrides that call.
            if (playClickListener != null) {
                playClickListener.onClick(v);
            }
            if (replayEnabled) {
                showImageGuide();
            } else {
                hide();
            }
        } else if (v.getId() == imageGuideView.getId()) {
            // Tapping the image guide dismisses the whole view and also turns off any later return
            // to the guide.
            hide();
        } else if (v.getId() == retryButton.getId()) {
            // Retry leaves the error panel up. Only the listener, by calling a show method, can
            // move away from it.
            if (playClickListener != null) {
                playClickListener.onClick(v);
            }
        }
    }

    private void hide() {
        // Hiding the view here also makes resetGuide a no-op until a show method makes it visible
        // again.
        setVisibility(GONE);
        replayEnabled = false;
    }

    public void resetGuide() {
        // Does nothing while the view is not visible. Otherwise it drops the free-trial panel and
        // ends in the same state a play tap would leave.
        if (getVisibility() == VISIBLE) {
            tryFreePlayView.setVisibility(GONE);
            if (replayEnabled) {
                showImageGuide();
            } else {
                hide();
            }
        }
    }
}
