/*
 * Sets up process-wide services when the Android application starts and exposes them through a
 * static singleton. onCreate stores the instance, then creates the session, an empty user, the
 * main-thread handler and the image cache folder. In the same method it also starts share config,
 * analytics, the map SDK, push, the message service, crash logging, device ID sync and the place
 * manager. Other code reaches these through getInstance and posts work to the UI thread with post,
 * postDelayed and removeCallbacks, which skip null runnables.
 */
package com.evrodor.yeemiao;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.SDKInitializer;
import com.evrodor.yeemiao.debug.CrashHandler;
import com.evrodor.yeemiao.manager.PlaceManager;
import com.evrodor.yeemiao.manager.UmShareManager;
import com.evrodor.yeemiao.message.MessageService;
import com.evrodor.yeemiao.util.StorageUtils;
import com.evrodor.yeemiao.vo.User;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.concurrent.locks.ReentrantLock;

import org.openudid.OpenUDID_manager;

public class YeemiaoApp extends Application {

    /**
     * Assigned in onCreate, so getInstance returns null before the Application has been created.
     */
    private static YeemiaoApp instance = null;
    public static YeemiaoApp getInstance() {
        return instance;
    }

    private User user;
    private Session session;
    private Handler mainThreadHandler;
    private File baseCacheDir;
    private File netImageCacheDir;
    public static final ReentrantLock tokenLock = new ReentrantLock(); // token锁


    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the later initializers run, so any of them that call getInstance already get
        // this object.
        instance = this;

        UmShareManager.initPlatformConfig();
        MobclickAgent.openActivityDurationTrack(false);

        // Bound to the main looper, so runnables passed to post or postDelayed run on the UI
        // thread from any calling thread.
        mainThreadHandler = new Handler(Looper.getMainLooper());
        session = new Session(this);

        SDKInitializer.initialize(this);

        user = new User();

        // 缓存目录
        baseCacheDir = StorageUtils.getExternalCacheDir();
        // mkdir creates only the last folder level and its result is ignored.
        netImageCacheDir = new File(baseCacheDir, "my_cache");
        if (!netImageCacheDir.exists()) {
            netImageCacheDir.mkdir();
        }

        initJPush();

        initMessage();

        // Installed after the earlier steps, so an exception thrown above this line in onCreate is
        // not written by it.
        CrashHandler.init();

        OpenUDID_manager.sync(this);
        // The returned ID is discarded here; this call comes after sync.
        OpenUDID_manager.getOpenUDID();

        PlaceManager.getDefault();
    }

    private void initJPush() {

        JPushInterface.setDebugMode(false); 	// 关闭调试日志
        JPushInterface.init(getApplicationContext());     		// 初始化 JPush
    }

    private void initMessage() {
        // 启动消息服务
        startService(new Intent(this, MessageService.class));
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

    }

    public User getUser_2() {
        return user;
    }
    public Session getSession() {
        return session;
    }

    public void post(Runnable runnable) {
        if (runnable != null) {
            mainThreadHandler.post(runnable);
        }
    }
    /**
     * The delay counts in milliseconds from the time of the call.
     */
    public void postDelayed(Runnable runnable, int delayMillis) {
        if (runnable != null) {
            mainThreadHandler.postDelayed(runnable, delayMillis);
        }
    }
    public void removeCallbacks(Runnable runnable) {
        if (runnable != null) {
            mainThreadHandler.removeCallbacks(runnable);
        }
    }

    /**
     * 获取缓存根目录
     */
    public File getCacheFolder() {
        return baseCacheDir;
    }


    public void clearAllNotification() {
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }
}
