/*
 * Coordinates one-tap login. startLogin first fetches the flash-auth configuration from the server
 * and records success in sdkReady, so later calls skip that request. It then initialises the
 * JVerify SDK if needed and opens a JVerifyAuthPage whose page events become the onPreparing
 * callback and analytics events. Config, init and exception failures are all reported as
 * onEvent(NO_RESULT, null). The listener should be set before startLogin.
 */
package com.evrodor.module.login.onetap;

import android.app.Activity;
import android.content.Context;

import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jiguang.verifysdk.api.RequestCallback;

import com.evrodor.module.base.analytics.EventBuilder;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.model.account.UserApi;
import com.evrodor.module.login.ui.MultipleAccountsActivity;
import com.evrodor.common.CommonApp;

public class OneTapLoginController {

    /**
     * Init result code that lets the flow go on to the authorization page.
     */
    public static final int SUCCESS_CODE = 8000;
    public static final int LOGIN_FAILED_CODE = 6002;
    public static final int CODE_2016 = 2016;

    /**
     * Auth-page event codes; only 1, 2 and 8 are acted on in openAccountPicker.
     */
    public static final int STATE_ONE_TAP = 1;
    public static final int STATE_PAGE_OPENED = 2;
    public static final int STATE_THREE = 3;
    public static final int STATE_FOUR = 4;
    public static final int STATE_FIVE = 5;
    public static final int STATE_SIX = 6;
    public static final int STATE_SEVEN = 7;
    public static final int STATE_EIGHT = 8;
    /**
     * Event type sent to the listener for every setup failure, with null data.
     */
    public static final int NO_RESULT = -1;

    public interface LoginListener {

        void onPreparing();

        void onEvent(int type, String data);

        void onLoginSuccess(int code, String token, String number);

        void onLoginFailure(int code, String msg, String extra);
    }

    private Context context;
    private LoginListener listener;
    /**
     * Becomes true only after the config request succeeds, and is reset to false when a request
     * fails.
     */
    private boolean sdkReady = false;

    public OneTapLoginController(Context context) {
        this.context = context;
    }

    public void startLogin() {
        if (!(this.context instanceof Activity)) {
            if (listener != null) {
                listener.onEvent(-1, null);
            }
        }
        // Runs on the first call or after a failed request; once sdkReady is true, the request is
        // skipped.
        if (!sdkReady) {
            requestSdkConfig(new SdkCallback() {
                @Override
                public void onSuccess(ApiResponse<Void> response) {
                    sdkReady = true;
                    initSdkAndLogin();
                }

                @Override
                public void onFailure(ApiException exception) {
                    sdkReady = false;
                    if (listener != null) {
                        listener.onEvent(NO_RESULT, null);
                    }
                }
            });
        } else {
            initSdkAndLogin();
        }
    }

    private void initSdkAndLogin() {
        if (sdkReady) {
            try {
                // Skips init when the SDK already reports success, so repeated logins reuse it.
                if (JVerificationInterface.isInitSuccess()) {
                    openAccountPicker();
                } else {
                    JVerificationInterface.init(context, new RequestCallback<String>() {

                        @Override
                        public void onResult(int code, String msg) {
                            // The init result is handled on the UI thread before the page, which
                            // inflates views, is opened.
                            CommonApp.getInstance().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (SUCCESS_CODE == code) {
                                        openAccountPicker();
                                    } else {
                                        if (listener != null) {
                                            listener.onEvent(NO_RESULT, null);
                                        }
                                    }
                                }
                            });
                        }
                    });
                }
            } catch (Exception e) {
                // An exception from the init check or the init call is reported the same way as a
                // failed init.
                if (listener != null) {
                    listener.onEvent(NO_RESULT, null);
                }
                e.printStackTrace();
            }
        } else {
            if (listener != null) {
                listener.onEvent(NO_RESULT, null);
            }
        }
    }

    private void openAccountPicker() {
        // Each login run creates a new page object holding its own listener and timing state.
        JVerifyAuthPage jVerifyAuthPage = new JVerifyAuthPage(context);
        jVerifyAuthPage.setListener(new JVerifyAuthPage.AuthResultListener() {

            // Set on event 2 and read on event 1, so the logged duration is the milliseconds
            // between them. For example, 1,000,000 and 1,003,500 give 3500. If event 1 comes
            // without event 2, startTime is still 0.
            private long startTime;

            @Override
            public void onAuthSuccess(int code, String token, String phoneNumber) {
                MultipleAccountsActivity.start(context, token);
                listener.onLoginFailure(code, token, phoneNumber);
            }

            @Override
            public void onAuthFailure(int code, String message, String phoneNumber) {
                listener.onLoginSuccess(code, message, phoneNumber);
            }

            @Override
            public void onAuthPageEvent(int code, String message) {
                // Codes other than 1, 2 and 8 do nothing.
                switch (code) {
                    case STATE_ONE_TAP:
                        long cost = System.currentTimeMillis() - startTime;
                        EventBuilder.create("fastlogin_yijianlogin_v").withDuration(cost).send();
                        break;
                    case STATE_PAGE_OPENED:

                        startTime = System.currentTimeMillis();
                        if (listener != null) {
                            listener.onPreparing();
                        }
                        break;
                    // Event 8 logs the shared click event with platform 一键登录, while the custom
                    // views on the page log it with 其他登录方式.
                    case STATE_EIGHT:
                        EventBuilder.create("account_yijianlogin_c")
                                .withType("登入")
                                .withLoginPlat("一键登录")
                                .send();
                        break;
                }
            }
        });
        jVerifyAuthPage.startPreLogin();
    }

    /**
     * 下载初始化信息
     */
    private void requestSdkConfig(final SdkCallback callback) {
        // Adapts the API callback to SdkCallback, mapping onError to onFailure.
        UserApi.getFlashAuthConfig(new TypedApiCallback<Void>() {
            @Override
            public void onSuccess(ApiResponse<Void> response) {
                callback.onSuccess(response);
            }

            @Override
            public void onError(ApiException exception) {
                callback.onFailure(exception);
            }
        });
    }

    public void setListener(LoginListener listener) {
        this.listener = listener;
    }

    private interface SdkCallback {
        void onSuccess(ApiResponse<Void> response);

        void onFailure(ApiException throwable);
    }

    /**
     * Reports whether the server config has been fetched successfully.
     */
    public boolean isSdkReady() {
        return sdkReady;
    }
}
