/*
 * Shows the cached splash ad image or GIF with a skip button that counts down in seconds. It calls
 * handleExit when the countdown ends, when skip is tapped, or when the ad cannot be shown.
 * CountdownTask ticks once a second through the base class's runnable queue, decrementing
 * secondsLeft and refreshing the button text; the first tick is delayed so the last tick lands on
 * the full duration. Pausing, losing window focus and saving state all stop the task and store the
 * elapsed time in leftTime, and resuming restarts it for the remaining time. Tapping an ad that
 * has a link opens the link and sets advertClicked, after which the next resume exits instead of
 * counting down.
 */
package com.evrodor.module.splash.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.evrodor.common.util.BitmapUtils;
import com.evrodor.common.util.StringUtils;
import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.common.widget.RoundRectTextView;
import com.evrodor.module.base.YeemiaoApp;
import com.evrodor.module.base.camera.WebNavigator;
import com.evrodor.module.base.model.db.DBAdvertisement;
import com.evrodor.module.base.model.advertisement.AdvertisementManager;
import com.evrodor.module.base.ui.BaseActivity;
import com.evrodor.yeemiao.R;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import pl.droidsonroids.gif.GifDrawable;

/**
 * 闪屏广告
 */
public class SplashAdvertActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Minimum display time. A longer GIF extends totalDuration to its own length.
     */
    private static final int ADVERT_DURATION_MS = 3000;

    private RoundRectTextView skipButton;
    private int totalDuration = ADVERT_DURATION_MS;
    private int secondsLeft = 3;
    private boolean advertClicked;
    /**
     * pauseStartTime is when the latest countdown started. leftTime holds the milliseconds elapsed
     * since that start, measured when the countdown pauses.
     */
    private long pauseStartTime, leftTime;

    private final CountdownTask countdownTask = new CountdownTask();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarEnabled(false);
        setContentView(R.layout.dd);
        getTitleHelper().setPath(getResources().getString(R.string.m2));
        getAppService().registerActivity(this);
        RemoteImageView advertView = (RemoteImageView) findViewById(R.id.uh);
        skipButton = (RoundRectTextView) findViewById(R.id.ali);
        skipButton.setOnClickListener(this);
        DBAdvertisement advert = AdvertisementManager.getInstance().getSplashAd();
        if (advert != null) {
            File file = AdvertisementManager.getInstance().getImageFile(advert);
            if (file != null) {
                String picName = advert.getPicture();
                try {
                    // GIFs are recognised by picture name, and their duration sets the countdown.
                    // Other images are decoded down-sampled to the screen size in RGB_565.
                    if (picName != null && StringUtils.isGifName(picName)) {
                        GifDrawable drawable = new GifDrawable(file);
                        setDuration(drawable.getDuration());
                        advertView.setImageDrawable(drawable);
                        startCountdown(totalDuration);
                    } else {
                        DisplayMetrics metric = new DisplayMetrics();
                        WindowManager windowManager = (WindowManager) YeemiaoApp.getInstance().getSystemService(WINDOW_SERVICE);
                        windowManager.getDefaultDisplay().getMetrics(metric);
                        Bitmap bitmap = BitmapUtils.decodeSampledFile(file.getAbsolutePath(), metric.widthPixels, metric.heightPixels, Bitmap.Config.RGB_565);
                        if (bitmap != null) {
                            advertView.setImageBitmap(bitmap);
                            startCountdown(totalDuration);
                        } else {
                            // A file that fails to decode exits straight away.
                            handleExit();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    handleExit();
                }
                bindAdvertClick(advertView, advert);
                AdvertisementManager.getInstance().recordShow(advert, getTitleHelper());
            } else {
                handleExit();
            }
        } else {
            handleExit();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus changes also pause and resume the countdown, so a window over the ad stops it.
        if (hasFocus) {
            resumeCountdown();
        } else {
            pauseCountdown();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        pauseCountdown();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        pauseCountdown();
        // Keys read back in onRestoreInstanceState. There a missing left.time reads as -1, which
        // restarts the countdown with totalDuration + 1 ms.
        outState.putLong("left.time", leftTime);
        outState.putBoolean("advert.click", advertClicked);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        leftTime = savedInstanceState.getLong("left.time", -1);
        advertClicked = savedInstanceState.getBoolean("advert.click");
        resumeCountdown();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs after onCreate on first start. leftTime is 0 then, so the countdown restarts
        // for the full totalDuration and replaces the one posted in onCreate.
        resumeIfNotClicked();
    }

    private void setDuration(int duration) {
        // Example: a 5400 ms GIF gives totalDuration 5400 and secondsLeft round(5.4) = 5. A 1200
        // ms GIF keeps totalDuration at 3000, with secondsLeft 1.
        totalDuration = Math.max(duration, ADVERT_DURATION_MS);
        secondsLeft = Math.max(Math.round(duration / 1000f), 1);
        dismissLoading();
    }

    private void startCountdown(int afterMs) {
        pauseStartTime = System.currentTimeMillis();
        int period = 1000;
        // The first delay is chosen so that the later 1000 ms ticks end at afterMs. For 5400 the
        // residue is 400, so the first tick comes at 1400, followed by four more for 5400 in
        // total. For 4700 the residue is 700, so the first tick comes at 700. A whole number of
        // seconds gives 1000.
        int residue = afterMs % 1000;
        if (residue >= 500) {
            period = residue;
        } else if (residue > 0) {
            period = residue + 1000;
        }
        // The flag is cleared and any queued copy is removed before posting, so only one task is
        // pending.
        countdownTask.paused = false;
        removeRunnable(countdownTask);
        postRunnableDelayed(countdownTask, period);
    }

    private void pauseCountdown() {
        // Elapsed time since the latest startCountdown. resumeCountdown and resumeIfNotClicked
        // subtract it from totalDuration.
        leftTime = System.currentTimeMillis() - pauseStartTime;
        countdownTask.paused = true;
        removeRunnable(countdownTask);
    }

    private void resumeCountdown() {
        // Once the elapsed time reaches totalDuration there is nothing left to count, so the ad
        // exits.
        if (leftTime < totalDuration) {
            removeRunnable(countdownTask);
            countdownTask.paused = false;
            startCountdown((int) (totalDuration - leftTime));
        } else
            handleExit();
    }

    private void resumeIfNotClicked() {
        // After the user has opened the ad's link, returning to this screen exits instead of
        // resuming the ad.
        if (!advertClicked && leftTime < totalDuration) {
            removeRunnable(countdownTask);
            countdownTask.paused = false;
            startCountdown((int) (totalDuration - leftTime));
        } else {
            handleExit();
        }
    }

    private class CountdownTask implements Runnable {
        boolean paused;

        @Override
        public void run() {
            // The flag also stops a run that was already dequeued when pauseCountdown removed the
            // task.
            if (!paused) {
                secondsLeft--;
                dismissLoading();
                // At zero the ad exits. Otherwise the next tick is queued 1000 ms later.
                if (secondsLeft <= 0) {
                    removeRunnable(countdownTask);
                    handleExit();
                } else {
                    postRunnableDelayed(countdownTask, 1000);
                }
            }
        }
    }

    private void dismissLoading() {
        // Only refreshes the skip label with secondsLeft. The fixed locale formats the %d digits
        // the same way whatever the device locale is.
        String text = String.format(Locale.CHINESE, "跳过 (%ds)", secondsLeft);
        skipButton.setText(text);
    }

    private void bindAdvertClick(ImageView advertView, final DBAdvertisement advert) {
        advertView.setOnClickListener((v) -> onAdvertClick(advert, v));
    }

    private void onAdvertClick(DBAdvertisement advert, View view) {
        // Taps on ads without a content link do nothing, and the countdown keeps running.
        if (!TextUtils.isEmpty(advert.getContentLink())) {
            WebNavigator.openUrlFromPage(this, advert.getContentLink(), getTitleHelper(), false);
            AdvertisementManager.getInstance().recordClick(advert, getTitleHelper());
            advertClicked = true;
        }
    }

    public static void start(BaseActivity activity) {
        // Checks again here, including that the file exists. A missing ad or image never starts
        // this activity; the caller's handleExit runs instead.
        DBAdvertisement advert = AdvertisementManager.getInstance().getSplashAd();
        if (advert != null) {
            File file = AdvertisementManager.getInstance().getImageFile(advert);
            if (file != null && file.exists()) {
                Intent intent = new Intent(activity, SplashAdvertActivity.class);
                activity.startActivity(intent);
                return;
            }
        }
        activity.handleExit();
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.ali) {
            handleExit();
        }
    }
}
