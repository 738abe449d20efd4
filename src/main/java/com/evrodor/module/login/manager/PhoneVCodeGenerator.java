/*
 * Requests verification codes for a phone number and caches each resulting token per scene for 120
 * seconds, through one lazily created shared instance. requestVCode logs an analytics event, then
 * answers from the cache when the same phone still has a live token. Otherwise it shows a
 * cancelable progress dialog while VerifyCodeApi sends the code. VCodeResponseListener stores the
 * token and notifies the caller's VCodeCallback unless the activity is finishing or the request
 * was cancelled. VCodeCancelListener marks the callback cancelled, so a late success is dropped.
 */
package com.evrodor.module.login.manager;

import com.evrodor.module.base.model.account.AccountManager;
import android.app.Activity;
import android.content.DialogInterface;
import android.util.SparseArray;

import com.evrodor.common.util.StringUtils;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.module.base.anlysis.AnalysisEvent;
import com.evrodor.module.base.api.ApiClient;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.ResultVcodeToken;
import com.evrodor.module.base.model.verifycode.VerifyCodeApi;
import com.evrodor.module.base.widget.IphoneStyleDialog;
import com.evrodor.yeemiao.R;

public class PhoneVCodeGenerator {

    private static PhoneVCodeGenerator instance;
    /**
     * Keyed by scene constant; holds at most one token per scene, from the latest successful
     * request for that scene.
     */
    private SparseArray<VCodeToken> tokenCache = new SparseArray<>();
    public static final int SCENE_0 = 0;
    public static final int SCENE_1 = 1;
    public static final int SCENE_2 = 2;
    public static final int SCENE_3 = 3;
    public static final int SCENE_4 = 4;
    public static final int SCENE_5 = 5;
    public static final int SCENE_6 = 6;
    /**
     * Token lifetime in seconds, used both for cache expiry and as the countdown passed to
     * callers.
     */
    public static final int VALID_SECONDS = 2 * 60;

    private PhoneVCodeGenerator() {}

    public static PhoneVCodeGenerator getInstance() {
        if (instance == null) {
            instance = new PhoneVCodeGenerator();
        }
        return instance;
    }

    public void requestVCode(Activity activity, String phone, int scene, VCodeCallback callback) {
        // A null phone fails at once with a null argument, without an analytics event or a dialog.
        if (phone == null) {
            callback.onFailure(null);
            return;
        } else {
            AnalysisEvent.create("get_code_click")
                    .put("login_plat", AccountManager.getInstance().getUser().getRegisterTypeName())
                    .put("mb_number", phone)
                    .put("scene", scene)
                    .send();
        }
        VCodeToken vCodeToken = tokenCache.get(scene);
        // Set before the cache check, so a callback reused after a cancelled request is no longer
        // seen as cancelled.
        callback.markStarted();
        // Same phone with a token younger than VALID_SECONDS answers from the cache with no
        // network call, while a different phone discards that scene's token. An expired token for
        // the same phone stays in place until a new success overwrites it.
        if (vCodeToken != null) {
            if (phone.equals(vCodeToken.phone)) {
                if (vCodeToken.getRemainingSeconds() != -1) {
                    callback.onCachedCode(phone);
                    return;
                }
            } else {
                removeToken(scene);
            }
        }

        // The back key can cancel this dialog, which fires VCodeCancelListener; a touch outside
        // can't. The response listener dismisses it when the call completes.
        IphoneStyleDialog progressDialog = new IphoneStyleDialog(activity);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new VCodeCancelListener(phone, callback));
        progressDialog.setMessage(R.string.pening_validate_code);
        progressDialog.show();

        VerifyCodeApi.sendCode(activity, phone, toServerSceneType(scene), new VCodeResponseListener(activity, phone, scene, callback, progressDialog));
    }

    public VCodeToken getValidToken(int scene) {
        VCodeToken vCodeToken = tokenCache.get(scene);
        if (vCodeToken != null) {
            // Expiry is checked in whole seconds: a token 119 seconds old is returned, while one
            // 120 seconds old is removed and null is returned.
            if ((System.currentTimeMillis() / 1000 - vCodeToken.timestamp) < VALID_SECONDS) {
                return vCodeToken;
            } else {
                tokenCache.remove(scene);
            }
        }
        return null;
    }

    public void removeToken(int scene) {
        tokenCache.remove(scene);
    }

    /**
     * Scenes 0 to 4 map to the same server value, scene 5 shares server value 4 with scene 4,
     * scene 6 maps to 5, and any other value gives -1.
     */
    private int toServerSceneType(int scene) {
        int sceneType = -1;
        switch (scene) {
            case SCENE_0:
                sceneType = 0;
                break;
            case SCENE_1:
                sceneType = 1;
                break;
            case SCENE_2:
                sceneType = 2;
                break;
            case SCENE_3:
                sceneType = 3;
                break;
            case SCENE_4:
                sceneType = 4;
                break;
            case SCENE_5:
                sceneType = 4;
                break;
            case SCENE_6:
                sceneType = 5;
                break;
        }
        return sceneType;
    }

    /**
     * Per-request state: markStarted sets STARTED, the cancel listener sets CANCELLED, and the
     * response listener reads it to drop a success after a cancel.
     */
    public static abstract class VCodeCallback {

        private static final int STATE_IDLE = 0;
        private static final int STATE_STARTED = 1;
        private static final int STATE_CANCELLED = 2;
        private int state = STATE_IDLE;

        public abstract void onFailure(String phone);

        public abstract void onCountdown(String phone, long countdown);

        public abstract void onTokenReceived(String phone, String token);

        public abstract void onCachedCode(String phone);

        private void cancel() {
            state = STATE_CANCELLED;
        }

        private boolean isCancelled() {
            return state == STATE_CANCELLED;
        }

        public void markStarted() {
            state = STATE_STARTED;
        }
    }

    private static class VCodeCancelListener implements DialogInterface.OnCancelListener {

        private String phone;
        private VCodeCallback callback;

        VCodeCancelListener(String p, VCodeCallback c) {
            phone = p;
            callback = c;
        }

        /**
         * Marks the callback cancelled before reporting failure, so a response that arrives later
         * skips the token and success callbacks.
         */
        @Override
        public void onCancel(DialogInterface dialog) {
            if (callback != null) {
                callback.cancel();
                callback.onFailure(phone);
            }
        }
    }

    private static class VCodeResponseListener extends TypedApiCallback<ResultVcodeToken> {

        private VCodeCallback callback;
        private String phone;
        private int scene;
        private Activity activity;
        private IphoneStyleDialog progressDialog;

        private VCodeResponseListener(Activity a, String p, int s, VCodeCallback callback, IphoneStyleDialog progressDialog) {
            activity = a;
            phone = p;
            scene = s;
            this.callback = callback;
            this.progressDialog = progressDialog;
        }

        @Override
        public void onSuccess(ApiResponse<ResultVcodeToken> response) {
            // When the response carries no data, nothing is cached and no callback runs, but the
            // dialog is still dismissed.
            if (!activity.isFinishing() && !callback.isCancelled()) {
                if (response.getData() != null) {
                    // The timestamp is kept in seconds to match the arithmetic in
                    // getRemainingSeconds and getValidToken.
                    VCodeToken token = new VCodeToken(phone, System.currentTimeMillis() / 1000, response.getData().vcodeToken);
                    getInstance().tokenCache.put(scene, token);
                    callback.onTokenReceived(phone, response.getData().vcodeToken);
                    callback.onCountdown(phone, PhoneVCodeGenerator.VALID_SECONDS);
                    // Scene 3 shows a message formatted with the masked phone; every other scene
                    // uses a generic message.
                    if (scene == SCENE_3) {
                        ToastUtils.show(activity.getResources().getString(R.string.get_login_validate_code_success, StringUtils.maskPhone(phone)));
                    } else {
                        ToastUtils.show(R.string.get_validate_code_success);
                    }
                }
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
            clearFields();
        }

        @Override
        public void onError(ApiException error) {
            // Base error handling runs first; the dialog dismissal and failure callback are
            // skipped while the activity is finishing.
            super.onError(error);
            if (!activity.isFinishing()) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                callback.onFailure(phone);
            }
            clearFields();
        }

        /**
         * Drops the references to the activity, dialog and callback once a response is handled, so
         * the finished network callback doesn't keep them reachable.
         */
        private void clearFields() {
            activity = null;
            phone = null;
            scene = -1;
            callback = null;
            progressDialog = null;
        }
    }

    public static class VCodeToken {

        public String phone;
        public String token;
        private long timestamp;

        private VCodeToken(String phone, long timestamp, String token) {
            this.phone = phone;
            this.timestamp = timestamp;
            this.token = token;
        }

        public long getRemainingSeconds() {
            // Age in seconds since the token was issued: issued 30 seconds ago this returns 90,
            // and at 120 seconds or more it returns -1.
            long currentTimeMillis = System.currentTimeMillis() / 1000 - timestamp;
            if (currentTimeMillis < VALID_SECONDS) {
                return VALID_SECONDS - currentTimeMillis;
            } else {
                return -1L;
            }
        }
    }

}
