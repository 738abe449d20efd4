/*
 * Requests SMS verification codes and remembers, per request type, the last token received.
 * Repeating a request for the same phone within TIMEOUT_SECONDS then reports a cache hit instead
 * of sending again. requestCode checks the cache, shows a cancellable loading dialog and calls
 * VerifyCodeApi.sendCode. SendCodeCallback stores the new token, notifies the CodeListener and
 * closes the dialog, while CancelListener marks the listener cancelled so a late success is
 * ignored. The singleton's tokenCache is the state these paths share.
 */
package com.evrodor.module.base.model.verifycode;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.SparseArray;

import com.evrodor.common.util.StringUtils;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.module.base.analytics.EventBuilder;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.ResultVcodeToken;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.widget.IphoneStyleDialog;
import com.evrodor.yeemiao.R;

/**
 * 验证码管理。
 */
public class VerifyCodeManager {

    public static final int TYPE_0 = 0;
    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    public static final int TYPE_3 = 3;
    public static final int TYPE_4 = 4;
    public static final int TYPE_5 = 5;
    public static final int TYPE_6 = 6;
    public static final int TYPE_7 = 7;
    public static final int TYPE_8 = 8;
    public static final int TYPE_9 = 9;

    /**
     * Lifetime in seconds of a cached token; also the countdown length passed to onCountdown.
     */
    public static final int TIMEOUT_SECONDS = 120;

    private static VerifyCodeManager instance;

    public static VerifyCodeManager getInstance() {
        if (instance == null){
            instance = new VerifyCodeManager();
        }
        return  instance;
    }

    private VerifyCodeManager() {

    }

    /**
     * A null phone number fails at once with onFailed(null) and sends no event. markStarted runs
     * before the cache check, so a listener left cancelled by an earlier dialog becomes active
     * again.
     */
    public void requestCode(Activity activity, String phoneNumber, int type, CodeListener listener) {
        if (phoneNumber == null) {
            listener.onFailed(null);
            return;
        }
        //埋点（验证码获取按钮点击）
        EventBuilder.create("get_code_click").withLoginPlat(AccountManager.getInstance().getUser().getRegisterTypeName()).withMbNumber(phoneNumber).withScene(type).send();
        CodeToken token = tokenCache.get(type);
        listener.markStarted();
        // A token for a different number is dropped. One for the same number that has expired is
        // kept here and overwritten when the new token arrives.
        if (token != null) {
            if (phoneNumber.equals(token.phoneNumber)) {
                // remainingSeconds returns -1 only when the token has expired, so any other value
                // means it is still valid.
                if (token.remainingSeconds() != -1) {
                    listener.onCacheHit(phoneNumber);
                    return;
                }
            } else {
                clearCachedToken(type);
            }
        }

        IphoneStyleDialog loadingDialog = new IphoneStyleDialog(activity);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(true);
        loadingDialog.setOnCancelListener(new CancelListener(phoneNumber, listener));
        loadingDialog.setMessage(R.string.mk);
        loadingDialog.show();

        VerifyCodeApi.sendCode(activity, phoneNumber, toCodeType(type), new SendCodeCallback(activity, phoneNumber, type, listener, loadingDialog));
    }


    /**
     * Keyed by the caller's type value, not the converted code type, so TYPE_4 and TYPE_5 keep
     * separate tokens although both send the same server type.
     */
    private SparseArray<CodeToken> tokenCache = new SparseArray<>();

    /**
     * Returns the token only while it is younger than TIMEOUT_SECONDS and evicts it otherwise. For
     * example, a token requested at second 1000 is returned at 1119 and removed at 1120.
     */
    public CodeToken getCachedToken(int type) {
        CodeToken token = tokenCache.get(type);
        if (token != null) {
            long now = System.currentTimeMillis() / 1000;
            if (now - token.requestTime < TIMEOUT_SECONDS) {
                return token;
            } else {
                tokenCache.remove(type);
            }
        }
        return null;
    }

    public void clearCachedToken(int type) {
        tokenCache.remove(type);
    }

    private static class SendCodeCallback extends TypedApiCallback<ResultVcodeToken> {
        private Activity activity;
        private String phoneNumber;
        private int type;
        private CodeListener listener;
        private IphoneStyleDialog dialog;

        private SendCodeCallback(Activity activity, String phoneNumber, int type, CodeListener listener, IphoneStyleDialog loadingDialog) {
            this.activity = activity;
            this.phoneNumber = phoneNumber;
            this.type = type;
            this.listener = listener;
            this.dialog = loadingDialog;
        }

        @Override
        public void onError(ApiException e) {
            // The dialog and listener are touched only while the activity is not finishing; reset
            // runs either way.
            super.onError(e);
            if (!activity.isFinishing()) {
                if (dialog != null) {
                    dialog.dismiss();
                }

                listener.onFailed(phoneNumber);
            }
            reset();
        }

        @Override
        public void onSuccess(ApiResponse<ResultVcodeToken> response) {
            // A success that arrives after cancellation, or once the activity is finishing, is
            // dropped without caching the token. When the response has no data, nothing is cached
            // and the listener gets no call, but the dialog is still dismissed.
            if (!activity.isFinishing() && !listener.isCancelled()) {
                if (response.getData() != null) {
                    VerifyCodeManager.getInstance().tokenCache.put(type, new CodeToken(phoneNumber, System.currentTimeMillis() / 1000, response.getData().vcodeToken));
                    listener.onTokenReceived(phoneNumber, response.getData().vcodeToken);
                    listener.onCountdown(phoneNumber, TIMEOUT_SECONDS);
                    // TYPE_3 shows a message built from the masked phone number; every other type
                    // shows a fixed message.
                    if (type == TYPE_3) {
                        ToastUtils.showToast(activity.getResources().getString(R.string.hr, StringUtils.maskPhone(phoneNumber)));
                    } else {
                        ToastUtils.showToast(R.string.hv);
                    }
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
            reset();
        }

        /**
         * Drops references after the one response, so the callback no longer holds the activity,
         * dialog or listener.
         */
        private void reset() {
            activity = null;
            phoneNumber = null;
            type = -1;
            listener = null;
            dialog = null;
        }
    }

    /**
     * Maps caller types to the server's type parameter. Types 0 to 3 pass through unchanged, 4 and
     * 5 both map to 4, and 6 to 9 shift down by one, so TYPE_7 becomes 6. Any other value becomes
     * -1.
     */
    private int toCodeType(int type) {
        switch (type) {
            case TYPE_0:
                return 0;
            case TYPE_1:
                return 1;
            case TYPE_2:
                return 2;
            case TYPE_3:
                return 3;
            case TYPE_4:
            case TYPE_5:
                return 4;
            case TYPE_6:
                return 5;
            case TYPE_7:
                return 6;
            case TYPE_8:
                return 7;
            case TYPE_9:
                return 8;
            default:
                return -1;
        }
    }

    public static class CodeToken {


        /**
         * requestTime is in seconds since the epoch, matching the division by 1000 in the callers.
         */
        private CodeToken(String phoneNumber, long requestTime, String token) {
            this.phoneNumber = phoneNumber;
            this.requestTime = requestTime;
            this.token = token;
        }

        public String token;
        public String phoneNumber;
        private long requestTime;

        //返回-1表示失效
        public long remainingSeconds() {
            // Example: for a token requested at 1000, at second 1030 this returns 120 - 30 = 90,
            // and from 1120 on it returns -1.
            long now = System.currentTimeMillis() / 1000;
            if (now - requestTime < TIMEOUT_SECONDS) {
                return TIMEOUT_SECONDS - (now - requestTime);
            }
            return -1;
        }
    }

    /**
     * Tracks whether a request is idle, started or cancelled. Cancellation is set only by the
     * dialog's CancelListener and is checked by SendCodeCallback before it reports success.
     */
    public static abstract class CodeListener {

        private static final int STATE_IDLE = 0;
        private static final int STATE_STARTED = 1;
        private static final int STATE_CANCELLED = 2;

        private int state = STATE_IDLE;

        public CodeListener() {
        }

        private void markCancelled() {
            state = STATE_CANCELLED;
        }

        private boolean isCancelled() {
            return state == STATE_CANCELLED;
        }

        public void markStarted() {
            state = STATE_STARTED;
        }

        //失败或者取消时回调
        public abstract void onFailed(String phoneNumber);

        //验证码已经发出的时候回调
        public abstract void onTokenReceived(String phoneNumber, String token);

        //验证码已经发出并开始计时的时候
        public abstract void onCountdown(String phoneNumber, long countdownSeconds);

        /**
         * Called instead of sending when a still-valid token for the same number and type is
         * cached; no dialog is shown and no request is made.
         */
        public abstract void onCacheHit(String phoneNumber);
    }

    private static class CancelListener implements DialogInterface.OnCancelListener {

        private String phoneNumber;
        private CodeListener listener;

        CancelListener(String phoneNumber, CodeListener listener) {
            this.phoneNumber = phoneNumber;
            this.listener = listener;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            if (listener != null) {
                // Marks the listener cancelled before onFailed, so SendCodeCallback's success path
                // ignores any response that arrives afterwards.
                listener.markCancelled();
                listener.onFailed(phoneNumber);
            }
        }
    }
}
