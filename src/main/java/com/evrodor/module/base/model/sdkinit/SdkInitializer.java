/*
 * Starts the push, one-click verification and share SDKs once against the application instance,
 * guarded by the initialized flag. The single instance comes from a lazy holder class. release
 * only calls ShareManager.preInit and does not clear the flag.
 */
package com.evrodor.module.base.model.sdkinit;

import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jiguang.verifysdk.api.RequestCallback;
import cn.jpush.android.api.JPushInterface;

import com.evrodor.module.base.YeemiaoApp;
import com.evrodor.module.base.model.share.ShareManager;

/**
 * 集中管理sdk初始化
 */
public class SdkInitializer {
    /**
     * Set only after all three SDK steps return; if one of them throws, the flag stays false and
     * the next initSdks call repeats every step.
     */
    private boolean initialized;

    public static SdkInitializer getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void initSdks() {
        if (initialized) return;

        initJPush();
        initJVerification();
        ShareManager.init(YeemiaoApp.getInstance());

        initialized = true;
    }

    public void release() {
        // Leaves initialized true, so a later initSdks call returns at once without re-running the
        // SDK setup.
        ShareManager.preInit(YeemiaoApp.getInstance());
    }

    private void initJPush() {
        JPushInterface.setDebugMode(false);
        JPushInterface.init(YeemiaoApp.getInstance());
    }

    /**
     * 极光一键登录
     */
    private void initJVerification() {
        JVerificationInterface.setDebugMode(false);
        // The init result callback ignores both code and message.
        JVerificationInterface.init(YeemiaoApp.getInstance(), new RequestCallback<String>() {
            @Override
            public void onResult(int code, String msg) {

            }
        });
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * The JVM creates INSTANCE when getInstance first touches this holder class.
     */
    private static class InstanceHolder {
        private static final SdkInitializer INSTANCE = new SdkInitializer();
    }
}
