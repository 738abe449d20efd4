/*
 * Application class. onCreate sets up the account manager, AppManager, cache directory, device
 * info and notification channel, registers the activity tracker, then calls SdkInitializer's
 * release and fetches the splash advertisement. scheduleDeferredInit and updateBadgeCount share
 * lastInitTime and deferredInitTask to set the launcher badge from two stored message values,
 * delayed on Xiaomi devices, while onUserLogout cancels that work and sets the badge to 0. Memory
 * callbacks hand trimming to Glide, and the getters return the objects built in onCreate plus a
 * Session created on demand.
 */
package com.evrodor.module.base;

import android.os.Build;

import com.bumptech.glide.Glide;
import com.dalvirio.BadgeUtil;
import com.evrodor.common.CommonApp;
import com.evrodor.common.util.ActivityStack;
import com.evrodor.common.util.CacheDirUtils;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.advertisement.AdvertisementManager;
import com.evrodor.module.base.model.config.DeviceInfo;
import com.evrodor.module.base.model.messaging.MessageManager;
import com.evrodor.module.base.model.sdkinit.SdkInitializer;
import com.evrodor.module.base.model.vo.User;
import com.evrodor.module.base.notification.NotificationChannels;

import java.io.File;
import java.util.concurrent.locks.ReentrantLock;

public class YeemiaoApp extends CommonApp {
    /**
     * This is built in onCreate, so getAppComponent returns null before then.
     */
    private AppManager appComponent;
    //缓存目录
    private File cacheDir;
    public static final ReentrantLock lock = new ReentrantLock();
    private com.evrodor.yeemiao.Session session;
    public static YeemiaoApp getInstance() {
        return (YeemiaoApp) CommonApp.instance;
    }

    /**
     * It receives lifecycle callbacks once onCreate registers it, and getUnreadCount returns its
     * count.
     */
    private ActivityTracker activityTracker = new ActivityTracker();
    private final ActivityStack activityStack = new ActivityStack();
    @Override
    public void onCreate() {
        super.onCreate();
        AccountManager instance = AccountManager.getInstance();
        appComponent = new AppManager(this);
        cacheDir = CacheDirUtils.getExternalCacheDir();
        DeviceInfo.init(this);
        DeviceInfo.load();
        User user = instance.getUser();
        // The voice and vibration settings are read from the stored user once, at startup, and
        // passed into the channel creation.
        NotificationChannels.getInstance().createChannel(this, user.isOpenPushVoice(), user.isOpenPushVibration());
        registerActivityLifecycleCallbacks(activityTracker);
        SdkInitializer.getInstance().release();
        AdvertisementManager.getInstance().fetchSplash();
    }

    /**
     * The task is created once and then reused, so removeCallbacks can match it against an earlier
     * post.
     */
    private Runnable deferredInitTask;
    /**
     * -1 means no badge update is pending; any other value is the time the pending one was
     * scheduled. updateBadgeCount and onUserLogout set it back to -1.
     */
    private long lastInitTime = -1;

    public void scheduleDeferredInit() {
        // Calls made while an update is pending do nothing. On Xiaomi, a second call 200 ms after
        // the first is dropped, and the single update runs 500 ms after the first call.
        if (lastInitTime == -1) {
            lastInitTime = System.currentTimeMillis();
            // equals makes this match case-sensitive, so only a manufacturer string of exactly
            // Xiaomi takes the delayed path.
            if (Build.MANUFACTURER.equals("Xiaomi")) {
                //小米角标
                if (this.deferredInitTask == null) {
                    this.deferredInitTask = new Runnable() {
                        @Override
                        public void run() {
                            updateBadgeCount();
                        }
                    };
                }
                removeCallbacks(this.deferredInitTask);
                postDelayed(this.deferredInitTask, 500);
            } else {
                // On other devices the badge updates at once, and updateBadgeCount resets
                // lastInitTime before returning, so every call updates.
                updateBadgeCount();
            }
        }
    }

    private void updateBadgeCount() {
        MessageManager instance = MessageManager.getInstance();
        //小米角标数字
        int count = (int) (instance.getStoredTime("msg_system_inoculate_reply") + instance.getStoredTime("msg_notice_hospital"));
        // The badge number is the sum of the stored values for the two message keys, cast to int;
        // stored values of 3 and 2 give a badge of 5.
        BadgeUtil.updateBadge(this, count);
        // Clearing the marker lets the next scheduleDeferredInit start a new update.
        lastInitTime = -1;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Glide.get(this).clearMemory();
    }


    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // At TRIM_MEMORY_UI_HIDDEN, Glide's whole memory cache is cleared; any other level is
        // passed to Glide so it trims by that level.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            Glide.get(this).clearMemory();
        } else {
            Glide.get(this).onTrimMemory(level);
        }
    }


    public AppManager getAppComponent() {
        return appComponent;
    }

    /**
     * The signed-in user, under the name the older screens call it by.
     */
    public User getUser_2() {
        return AccountManager.getInstance().getUser();
    }

    /**
     * The app's version, package and name and the device's address, as the older screens read
     * them.
     */
    public com.evrodor.yeemiao.Session getSession() {
        // Created on the first call, then the same object is returned.
        if (session == null) {
            session = new com.evrodor.yeemiao.Session(this);
        }
        return session;
    }

    public File getAppCacheDir() {
        return cacheDir;
    }

    public ActivityStack getActivityStack() {
        return activityStack;
    }

    public ActivityTracker getActivityTracker() {
        return activityTracker;
    }

    /**
     * The signed-out user has no messages left, so a pending badge update is dropped and the
     * launcher badge is cleared.
     */
    public void onUserLogout() {
        if (deferredInitTask != null) {
            removeCallbacks(deferredInitTask);
        }
        // The cancelled task would have reset this itself. Without this reset, every later
        // scheduleDeferredInit would be skipped.
        lastInitTime = -1;
        BadgeUtil.updateBadge(this, 0);
    }

    public int getUnreadCount() {
        return activityTracker.getCount();
    }
}
