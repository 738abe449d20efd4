/*
 * Application entry point that runs the base setup, then turns off JPush debug logging,
 * initializes JPush with the application context and starts CoreService each time the process
 * starts.
 */
package com.evrodor.module.home;

import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.evrodor.module.base.YeemiaoApp;
import com.evrodor.module.base.global.CoreService;

public class MainApp extends YeemiaoApp {

    @Override
    public void onCreate() {
        super.onCreate();

        initJPush();
        startCoreService();
    }

    private void initJPush() {
        // 极光推送
        JPushInterface.setDebugMode(false); // 关闭调试日志
        JPushInterface.init(getApplicationContext()); // 初始化 JPush
    }

    private void startCoreService() {
        startService(new Intent(this, CoreService.class));
    }

}
