/*
 * Button that requests a verification code and then shows a per-second countdown before it can be
 * pressed again. requestVCode disables it and asks VerifyCodeManager for a code under the current
 * codeType. The manager's callbacks pass the token to a VCodeTokenListener, start the countdown or
 * re-enable the button. A countdown still cached for the code type resumes whenever setCodeType
 * runs or the view is attached, and detaching stops the ticks. setVCodeClickEnable applies
 * separate text and border colour resources for the enabled and counting states.
 */
package com.evrodor.module.login.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.RoundRectTextView;
import com.evrodor.module.base.model.verifycode.VerifyCodeManager;
import com.evrodor.yeemiao.R;

import java.util.Locale;

public class VCodeButton extends RoundRectTextView {

    /**
     * Seconds to display next; each tick shows the value and then decrements it.
     */
    private long countdownSeconds = 120;

    /**
     * True from startCountdown until stopCountdown; exposed through isCounting.
     */
    private boolean counting = false;

    @ColorRes
    private int normalBorderColor = R.color.e1;

    @ColorRes
    private int normalTextColor = R.color.e1;

    @ColorRes
    private int countingBorderColor = R.color.e5;

    @ColorRes
    private int countingTextColor = R.color.e5;


    public VCodeButton(Context context) {
        super(context);
        setVCodeClickEnable(true);
    }

    public VCodeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVCodeClickEnable(true);
    }

    public VCodeButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setVCodeClickEnable(true);
    }

    /**
     * The counting colours apply at once only while the button is disabled; otherwise they are
     * stored for the next switch.
     */
    public void setCountingBorderColor(@ColorRes int color) {
        this.countingBorderColor = color;
        if (!clickEnable) {
            setBorderColor(ContextCompat.getColor(getContext(), countingBorderColor));
        }
    }

    public void setCountingTextColor(@ColorRes int color) {
        this.countingTextColor = color;
        if (!clickEnable) {
            setTextColor(ContextCompat.getColor(getContext(), countingTextColor));
        }
    }

    /**
     * The normal colours apply at once only while the button is enabled; otherwise they wait for
     * setVCodeClickEnable(true).
     */
    public void setNormalBorderColor(@ColorRes int color) {
        this.normalBorderColor = color;
        if (clickEnable) {
            setBorderColor(ContextCompat.getColor(getContext(), normalBorderColor));
        }
    }

    public void setNormalTextColor(@ColorRes int color) {
        this.normalTextColor = color;
        if (clickEnable) {
            setTextColor(ContextCompat.getColor(getContext(), normalTextColor));
        }
    }

    public boolean isCounting() {
        return counting;
    }

    private int codeType;

    public void setCodeType(int type) {
        this.codeType = type;
        restoreCountdown();
    }

    private VCodeTokenListener tokenListener;

    public void setOnVcodeTokenListener(VCodeTokenListener listener) {
        this.tokenListener = listener;
    }

    /**
     * A cached token with no time left still calls startCountdown(0), whose first tick shows the
     * hu text and enables the button. With no cached token, the button resets to the ht text.
     */
    private void restoreCountdown() {
        VerifyCodeManager.CodeToken cachedToken = VerifyCodeManager.getInstance().getCachedToken(codeType);
        if (cachedToken != null) {
            long seconds = cachedToken.remainingSeconds();
            if (seconds <= 0) {
                seconds = 0;
            }
            startCountdown(seconds);
            if (tokenListener != null) {
                tokenListener.onTokenCached(cachedToken.phoneNumber, cachedToken.token);
            }
        } else {
            resetButton();
        }
    }

    /**
     * The button is disabled first so repeat taps are blocked while the request runs; onFailed,
     * onCacheHit or the end of the countdown enables it again. The context must be an Activity.
     */
    public void requestVCode(final String phone) {
        setVCodeClickEnable(false);
        VerifyCodeManager.getInstance().requestCode((Activity) getContext(), phone, codeType, new VerifyCodeManager.CodeListener() {
            @Override
            public void onTokenReceived(String phone, String token) {
                if (tokenListener != null) {
                    tokenListener.onTokenUpdated(token);
                }
            }

            @Override
            public void onCountdown(String phone, long timeLeft) {
                startCountdown(timeLeft);
            }

            @Override
            public void onFailed(String phone) {
                resetButton();
            }

            @Override
            public void onCacheHit(String phone) {
                ToastUtils.showToast("请求验证码过于频繁，请稍后在试");
                resetButton();
            }
        });

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        restoreCountdown();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopCountdown();
    }

    private Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            // Example from startCountdown(3): ticks one second apart show "3s", "2s" and "1s". The
            // fourth tick finds 0, shows hu, enables the button and stops.
            if (countdownSeconds <= 0) {
                setStateText(true, R.string.hu);
                stopCountdown();
            } else {
                setStateText(false, String.format(Locale.CHINESE, "%ds", countdownSeconds));
                // The countdown stops when the context is not an Activity or is finishing, so no
                // ticks continue past the screen.
                if (getContext() instanceof Activity && !((Activity) getContext()).isFinishing()) {
                    handler.postDelayed(tickRunnable, 1000);
                } else {
                    stopCountdown();
                }
            }
            countdownSeconds--;
        }
    };

    private void startCountdown(long seconds) {
        // Removing the pending tick first keeps a single chain when a countdown restarts, for
        // example a cached restore followed by a new request.
        handler.removeCallbacks(tickRunnable);
        this.countdownSeconds = seconds;
        counting = true;
        handler.post(tickRunnable);
    }

    private void stopCountdown() {
        handler.removeCallbacks(tickRunnable);
        counting = false;
    }

    /**
     * Bound to the main looper, so every tick runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public void resetButton() {
        stopCountdown();
        setStateText(true, R.string.ht);
    }

    private void setStateText(boolean willEnabled, int resId) {
        setStateText(willEnabled, getContext().getString(resId));
    }

    private void setStateText(boolean willEnabled, String desc) {
        setText(desc);
        setVCodeClickEnable(willEnabled);
    }

    /**
     * Starts false so that the constructor's setVCodeClickEnable(true) passes the early return and
     * applies the normal colours.
     */
    private boolean clickEnable = false;

    public void setVCodeClickEnable(boolean enable) {
        // An unchanged state returns early, so colours are reapplied only on a change.
        if (clickEnable == enable) {
            return;
        }
        clickEnable = enable;
        setEnabled(enable);
        setClickable(enable);
        if (enable) {
            setTextColor(ContextCompat.getColor(getContext(), normalTextColor));
            setBorderColor(ContextCompat.getColor(getContext(), normalBorderColor));
        } else {
            setTextColor(ContextCompat.getColor(getContext(), countingTextColor));
            setBorderColor(ContextCompat.getColor(getContext(), countingBorderColor));
        }
    }

    /**
     * onTokenCached comes from restoreCountdown with the cached phone; onTokenUpdated comes from a
     * new request.
     */
    public interface VCodeTokenListener {
        void onTokenCached(String phone, String token);

        void onTokenUpdated(String token);
    }
}
