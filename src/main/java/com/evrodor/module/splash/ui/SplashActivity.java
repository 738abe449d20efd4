/*
 * Runs the launch screen. First comes an APK signature check, then WebNavigator gets a chance to
 * consume the launch intent. After that, first-run users go through the guide (preceded by the
 * privacy policy when no token exists), and everyone else goes to login, the splash advert or the
 * main screen. For logged-in users it refreshes user info and races that refresh against a fixed
 * delay; messageHandler acts only on the first message and stores it in pendingResult. onResume
 * replays the stored result after a short delay, so returning to this screen moves on again.
 */
package com.evrodor.module.splash.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.module.base.Auth;
import com.evrodor.module.base.YeemiaoApp;
import com.evrodor.module.base.camera.WebNavigator;
import com.evrodor.module.base.model.event.AppEvent;
import com.evrodor.module.base.model.event.ValueMessage;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.advertisement.AdvertisementManager;
import com.evrodor.module.base.model.region.RegionMarkCache;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.route.LoginRouter;
import com.evrodor.module.base.route.MainRouter;
import com.evrodor.module.base.ui.BaseActivity;
import com.evrodor.module.player.PlayerManager;
import com.evrodor.yeemiao.R;

import org.greenrobot.eventbus.EventBus;

/**
 * 启动页面
 */

@Route(path = "/app/activity/splash")
public class SplashActivity extends BaseActivity {

    /**
     * Fallback delay for MSG_CHECK_TOKEN, which is sent when a token exists in case the user info
     * refresh is slow.
     */
    final long MIN_SPLASH_DURATION = 2000;

    final int MSG_SHOW_HOME = 1;
    final int MSG_SHOW_LOGIN = 2;
    final int MSG_CHECK_TOKEN = 3;

    private Runnable resumeRunnable;


    private long startTime = 0;

    private boolean navigated;

    /**
     * Shortest time the splash stays up. It is used on the no-token path and to pad the refresh
     * result through remainingWaitMillis.
     */
    private int minWaitMillis = 800;

    /**
     * Stays -1 until the first message arrives. It then holds that message's what value (1, 2 or
     * 3) for the rest of the instance's life.
     */
    private int pendingResult = -1;

    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Whichever message arrives first cancels the others. For example, a fast refresh's
            // MSG_SHOW_HOME stops the later MSG_CHECK_TOKEN from navigating again.
            messageHandler.removeMessages(MSG_SHOW_HOME);
            messageHandler.removeMessages(MSG_SHOW_LOGIN);
            messageHandler.removeMessages(MSG_CHECK_TOKEN);
            if (pendingResult == -1) {
                pendingResult = msg.what;
                // The result is still recorded when the activity is finishing, but navigation is
                // skipped.
                if (isFinishing()) {
                    return;
                }
                handleResult(pendingResult);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc);
        PlayerManager.getInstance().bindService(getYeemiaoApp());
        // Starts as true, so an exception from the check lets launch continue. Only an explicit
        // false result finishes the activity.
        boolean isSigOK = true;
        try {
            isSigOK = Auth.checkApkSignature(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (isSigOK) {
            // When WebNavigator handles the launch intent, the splash closes without the normal
            // routing.
            if (WebNavigator.openFromIntent(this, getIntent())) {
                finish();
            } else {
                startNextScreen();
            }
        } else {
            finish();
        }
    }

    private void startNextScreen() {
        // Guard so that routing, the AppEvent post and the delayed messages happen at most once
        // per instance.
        if (navigated) return;
        navigated = true;
        EventBus.getDefault().post(new AppEvent(1));
        if (YeemiaoApp.getInstance().getAppComponent().needsGuide()) {
            // 展示隐私政策和引导页面
            if (AccountManager.getInstance().getUser().isTokenExist()) {
                GuideActivity.start(SplashActivity.this);
            } else {
                GuidePrivacyPolicyActivity.start(SplashActivity.this);
            }
        } else {
            // 避免重复启动
            if (getAppService().hasMain()
                    && AccountManager.getInstance().getUser().isTokenExist()
                    && (getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
                // When the main screen already exists, a token exists and the intent is flagged as
                // brought to front, the splash just closes and leaves the existing task as it is.
                finish();
            } else {
                showHospitalName();

                // Start of the wait measured by remainingWaitMillis. It is set before preloadData
                // so that its callback can compute the leftover delay.
                startTime = System.currentTimeMillis();
                if (AccountManager.getInstance().getUser().isTokenExist()) {
                    preloadData();
                    // Two messages are now queued: MSG_SHOW_HOME from preloadData and this
                    // MSG_CHECK_TOKEN at 2000 ms, and the handler acts on the first. If the token
                    // has been cleared by the time CHECK_TOKEN wins, it leads to login.
                    messageHandler.sendEmptyMessageDelayed(MSG_CHECK_TOKEN, MIN_SPLASH_DURATION);
                } else {
                    messageHandler.sendEmptyMessageDelayed(MSG_SHOW_LOGIN, minWaitMillis);
                }
            }

        }
    }

    private void showHospitalName() {
        Child defaultChild = AccountManager.getInstance().getUser().getFirstChild();
        // Skipped when there is no first child or no hospital, which leaves the region mark view
        // as the layout defines it.
        if (defaultChild != null && defaultChild.getVaccinationHospital() != null) {
            TextView regionMarkView = (TextView) findViewById(R.id.a1z);
            regionMarkView.setText(RegionMarkCache.getInstance().getMark(defaultChild.getVaccinationHospital().getRegionId()));
        }
    }

    /**
     * 预加载数据
     */
    private void preloadData() {
        AccountManager.getInstance().refreshUserInfo(new ResultCallback<Void>() {
            @Override
            public void onSuccess(int code, Void data, boolean fromNet) {
                if (!isFinishing()) {
                    // Posted on both success and failure, so listeners get the same signal whether
                    // or not the refresh worked.
                    EventBus.getDefault().post(new ValueMessage(3015, -1L));
                    messageHandler.sendEmptyMessageDelayed(MSG_SHOW_HOME, remainingWaitMillis());
                }
            }

            @Override
            public void onFail(int code, String msg) {
                if (!isFinishing()) {
                    EventBus.getDefault().post(new ValueMessage(3015, -1L));
                    messageHandler.sendEmptyMessageDelayed(MSG_SHOW_HOME, remainingWaitMillis());
                }
            }
        });
    }

    private void handleResult(int result) {
        switch (result) {
            case MSG_SHOW_HOME:
                showAdvertOrHome();
                break;
            case MSG_CHECK_TOKEN:
                if (AccountManager.getInstance().getUser().isTokenExist()) {
                    // 已登录
                    showAdvertOrHome();
                } else {
                    // 未登录
                    dismissLoading();
                }
                break;
            case MSG_SHOW_LOGIN:
            default:
                dismissLoading();
                break;
        }
    }

    private void dismissLoading() {
        // User data is cleared before login opens, whichever path led here.
        AccountManager.getInstance().getUser().clearAllData();
        LoginRouter.openLogin(SplashActivity.this);
    }


    private void showAdvertOrHome() {
        // Goes to SplashAdvertActivity only when a splash ad is cached. SplashAdvertActivity.start
        // checks the image file again.
        if (AdvertisementManager.getInstance().hasSplashAd()) {
            SplashAdvertActivity.start(SplashActivity.this);
        } else {
            MainRouter.openMainClearStack(SplashActivity.this, false);
        }
    }

    private long remainingWaitMillis() {
        long currentTime = System.currentTimeMillis();
        long delay = currentTime - startTime;
        // Example with minWaitMillis at 800: a refresh returning 300 ms after startTime waits 500
        // ms more, and one returning after 1200 ms waits 0. A delay of exactly 800 also gives 0.
        return delay > minWaitMillis ? 0 : minWaitMillis - delay;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Replays the recorded result when the screen resumes again, through the base class's
        // delayed runnable queue at 200 ms.
        if (pendingResult > 0) {
            if (resumeRunnable == null) {
                resumeRunnable = new Runnable() {
                    @Override
                    public void run() {
                        handleResult(pendingResult);
                    }
                };
            } else {
                // Removing the same Runnable before posting it again keeps only one replay
                // pending.
                removeRunnable(resumeRunnable);
            }
            postRunnableDelayed(resumeRunnable, 200);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels a replay that has not run yet, so navigation fires only while the screen is
        // resumed.
        if (resumeRunnable != null) {
            removeRunnable(resumeRunnable);
        }
    }
}
