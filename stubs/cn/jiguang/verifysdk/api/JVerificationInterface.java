// Stand-in for JVerification (JiGuang one-tap sign-in), cn.jiguang.verifysdk.api.JVerificationInterface
// (not served by any registry). One-tap sign-in needs the carrier's network authentication, which
// is not available here: checkVerifyEnable answers false, init/preLogin/loginAuth answer with the
// SDK's failure codes (callbacks on the main thread), so the app falls back to its own sign-in.
// Settings (debug mode, UI config) are held as given.
package cn.jiguang.verifysdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class JVerificationInterface {
    /** init result: initialisation failed (the SDK's code 8004). */
    public static final int CODE_INIT_FAILED = 8004;
    /** preLogin result: pre-login failed (the SDK's code 7001). */
    public static final int CODE_PRELOGIN_FAILED = 7001;
    /** loginAuth result: no token could be had (the SDK's code 6001). */
    public static final int CODE_LOGIN_FAILED = 6001;
    /** The current network does not support one-tap authentication (the SDK's code 2016). */
    public static final int CODE_NETWORK_NOT_SUPPORTED = 2016;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static volatile boolean debugMode;
    private static volatile JVerifyUIConfig uiConfig;

    /**
     * Only stored here and never read; in the SDK, debug mode turns on its extra log output.
     */
    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context, final RequestCallback<String> callback) {
        if (callback == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(CODE_INIT_FAILED, "init failed: one-tap sign-in is not available");
            }
        });
    }

    /**
     * Always false, matching the failure init reports; the SDK answers true once init has
     * succeeded.
     */
    public static boolean isInitSuccess() {
        return false;
    }

    public static boolean checkVerifyEnable(Context context) {
        return false;
    }

    /**
     * Empty here; the SDK drops the result it cached by preLogin.
     */
    public static void clearPreLoginCache() {
    }

    public static void setCustomUIWithConfig(JVerifyUIConfig config) {
        uiConfig = config;
    }

    public static JVerifyUIConfig getCustomUIConfig() {
        return uiConfig;
    }

    public static void preLogin(Context context, int timeout, final PreLoginListener listener) {
        if (listener == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(CODE_PRELOGIN_FAILED, "preLogin failed: one-tap sign-in is not available");
            }
        });
    }

    public static void loginAuth(Context context, LoginSettings settings, final VerifyListener listener) {
        if (listener == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(CODE_LOGIN_FAILED, "fetch loginToken failed: one-tap sign-in is not available", null);
            }
        });
    }

    public static void dismissLoginAuthActivity() {
    }
}
