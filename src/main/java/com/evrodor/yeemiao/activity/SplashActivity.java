/*
 * Splash screen that decides where the app opens: the guide on first launch, otherwise the main
 * screen or login. With a stored token it refreshes user and current-child data from the server
 * and then posts ENTER_MAIN; without one it posts ENTER_LOGIN. A TIME_OUT message is queued in
 * either case. The handler acts only on the first message it sees, so navigation happens at most
 * once.
 */
package com.evrodor.yeemiao.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.jpush.android.api.JPushInterface;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.api.ApiRequests;
import com.evrodor.yeemiao.api.response.ChildRelativeInfoResponse;
import com.evrodor.yeemiao.model.api.response.UserRelativeInfoResponse;
import com.evrodor.yeemiao.net.request.ApiCallback;
import com.evrodor.yeemiao.net.request.ApiError;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.yeemiao.vo.ChildRelativeInfo;

public class SplashActivity extends BaseActivity {

    /**
     * Hard limit: after 5000 ms the TIME_OUT message opens the main or login screen even if the
     * server has not answered.
     */
    private static final long MAX_TIME_OUT = 5000L;
    private static final int ENTER_MAIN = 1;
    private static final int ENTER_LOGIN = 2;
    private static final int TIME_OUT = 3;

    boolean isTimeOut = false;

    private long mStartTime = 0L;
    /**
     * Minimum time in milliseconds the splash stays visible before ENTER_MAIN or ENTER_LOGIN is
     * acted on.
     */
    private int mSleepTime = 3000;

    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            // Removing all three pending messages lets only the first one through; a message sent
            // later finds the activity finishing and returns.
            mHandler.removeMessages(ENTER_MAIN);
            mHandler.removeMessages(ENTER_LOGIN);
            mHandler.removeMessages(TIME_OUT);
            if (isFinishing() || isTimeOut) {
                return;
            }
            // Login is the target for an unknown message code.
            Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
            switch (msg.what) {
                case ENTER_MAIN:
                    intent = createIntent();
                    break;
                case ENTER_LOGIN:
                    intent = new Intent(SplashActivity.this, LoginActivity.class);
                    break;
                case TIME_OUT:
                    isTimeOut = true;
                    intent = createIntent();
                    break;
                default:
                    break;
            }
            startActivity(intent);
            finish();
        }

    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mSession.isFirstLaunch()) {
            Intent intent = new Intent(this, GuideActivity.class);
            startActivity(intent);
            finish();
        } else {
            setContentView(R.layout.splash);
            mStartTime = System.currentTimeMillis();
            // A stored token means the server data is refreshed first; with no token, login opens
            // after the 3000 ms pause.
            if (mUser.isTokenExist()) {
                checkUserToken();
            } else {
                mHandler.sendEmptyMessageDelayed(ENTER_LOGIN, mSleepTime);
            }
            mHandler.sendEmptyMessageDelayed(TIME_OUT, MAX_TIME_OUT);
        }
    }

    final Intent createIntent() {
        Intent intent;
        // Opens the main screen only with a token and a usable user id; a null id or -1 clears the
        // stored user data and leads to login.
        if (mUser.isTokenExist() && mUser.getUserId() != null && mUser.getUserId() != -1) {
            intent = new Intent(SplashActivity.this, MainActivity.class);
            intent.putExtra("splash_alert", true);
        } else {
            mUser.clearData();
            intent = new Intent(SplashActivity.this, LoginActivity.class);
        }
        return intent;
    }

    private void checkUserToken() {
        // On error nothing is posted, so the TIME_OUT message at 5000 ms decides where the app
        // goes.
        ApiRequests.getUserRelativeInfo(this, new ApiCallback<UserRelativeInfoResponse>() {
            @Override
            public void onSuccess(final UserRelativeInfoResponse response) {
                sendBroadcast(new Intent("com.evrodor.yeemiao.broadcast.splash.advert.CHECK"));
                mUser.storeUserInfo(response.getData());
                // With children, the current child's details are fetched and merged into the
                // stored Child with the id from the response, if there is one, before entering
                // main.
                if (mUser.getChildCount() > 0) {
                    ApiRequests.getChildRelativeInfo(SplashActivity.this, mUser.getCurrentChildId(), false, new ApiCallback<ChildRelativeInfoResponse>() {
                        @Override
                        public void onSuccess(final ChildRelativeInfoResponse response) {
                            if (null != response) {
                                ChildRelativeInfo info = response.getData();
                                if (null != info && null != info.childDetail) {
                                    Child child = mUser.getChild(info.childDetail.getId());
                                    if (child != null) {
                                        child.updateRelativeInfo(info);
                                    }
                                }
                            }
                            mHandler.sendEmptyMessageDelayed(ENTER_MAIN, calcDelayTime());
                        }
                    });
                } else {
                    mHandler.sendEmptyMessageDelayed(ENTER_MAIN, calcDelayTime());
                }
            }

            @Override
            public void onError(final ApiError error) {
            }
        });
    }

    /**
     * Remaining part of the 3000 ms minimum: a request that took 1200 ms gives 1800 ms, one that
     * took 4000 ms gives 0, so fast responses still keep the splash up for 3 seconds.
     */
    final long calcDelayTime() {
        final long useTime = System.currentTimeMillis() - mStartTime;
        return (useTime > mSleepTime) ? 0 : mSleepTime - useTime;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards resume and pause to JPushInterface alongside the activity lifecycle.
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
