/*
 * Shows a five-second countdown and tells a listener when it ends. The clock starts the first time
 * the view is attached, so attaching it again continues from that start instead of restarting.
 * Each tick updates the text and schedules the next one until five seconds have passed since the
 * start, then calls CountdownFinishListener. Detaching cancels the pending tick.
 */
package com.evrodor.module.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrodor.yeemiao.R;

import java.util.Locale;

public class LogoutCountdownView extends LinearLayout {


    private TextView countdownText;
    /**
     * -1 means not yet started; onAttachedToWindow sets it once and nothing resets it.
     */
    private long startTime = -1;
    /**
     * Counts the ticks that have run; the seconds shown are 5 minus this value.
     */
    private long elapsedSeconds = 0;
    private CountdownFinishListener finishListener;

    public LogoutCountdownView(Context context) {
        super(context);
        init();
    }

    public LogoutCountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LogoutCountdownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init() {
        inflate(getContext(), R.layout.r2, this);
        countdownText = (TextView) findViewById(R.id.k9);

    }

    public void setOnLogoutCountdownFinishListener(CountdownFinishListener listener) {
        finishListener = listener;
    }


    private Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            // The delay to the next tick is the time left until five seconds after the start,
            // capped at one second. For example, a tick at 4.3 s waits 700 ms, and a tick at 5.0 s
            // gets 0 and ends the countdown. The text comes from the tick count, so ticks at 0, 1,
            // 2, 3, 4 and 5 s show 5s down to 0s.
            long left = 5 * 1000L - (System.currentTimeMillis() - startTime);
            left = Math.min(1000L, left);
            countdownText.setText(String.format(Locale.CHINESE, "将于%ds后自动登出", 5 - elapsedSeconds));
            if (left > 0) {
                postDelayed(this, left);
            } else if (finishListener != null) {
                finishListener.onCountdownFinished();
            }
            elapsedSeconds++;
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (startTime == -1L) {
            startTime = System.currentTimeMillis();
            elapsedSeconds = 0;
        }
        // Posts a tick on every attach; onDetachedFromWindow removes the pending one, so only one
        // chain of ticks runs at a time.
        post(tickRunnable);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(tickRunnable);
    }

    public interface CountdownFinishListener {
        void onCountdownFinished();
    }
}
