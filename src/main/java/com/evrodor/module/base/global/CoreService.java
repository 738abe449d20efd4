/*
 * Schedules message reminders shortly after the service is created and again whenever the system
 * date, time or time zone changes, and reacts to EventBus MessageEvent posts on the main thread by
 * dispatching on the event's integer type to the account, user, config and cache managers.
 * onCreate registers the date receiver and the EventBus subscription, and onDestroy removes both,
 * so the two methods must stay paired. Every reminder load goes through startMessageLoad, which
 * keeps at most one live DelayedLoadThread; that thread waits 1.5 seconds and then calls
 * MessageManager.scheduleReminders. Binding returns a CoreBinder that declares no methods of its
 * own.
 */
package com.evrodor.module.base.global;

import com.evrodor.module.base.model.account.AccountManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;

import cn.jpush.android.api.JPushInterface;

import com.evrodor.module.base.YeemiaoApp;
import com.evrodor.module.base.anlysis.AnalysisManager;
import com.evrodor.module.base.api.ApiClient;
import com.evrodor.module.base.manager.AdvertisementManager;
import com.evrodor.module.base.model.config.AppConfig;
import com.evrodor.module.base.model.messaging.MessageManager;
import com.evrodor.module.base.model.messaging.MessageScheduler;
import com.evrodor.module.base.manager.ArticleManager;
import com.evrodor.module.base.manager.DoctorManager;
import com.evrodor.module.base.manager.FunctionManager;
import com.evrodor.module.base.manager.GrowManager;
import com.evrodor.module.base.manager.ManagerCallbacks;
import com.evrodor.module.base.manager.PointsManager;
import com.evrodor.module.base.model.occurrecord.OccurRecordCache;
import com.evrodor.module.base.manager.RegionMarkManager;
import com.evrodor.module.base.manager.UserManager;
import com.evrodor.module.base.model.event.MessageEvent;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.vo.User;
import com.evrodor.module.base.camera.DraftManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * This class is the core service that initializes necessary actions when the
 * app starting up.
 *
 */
public class CoreService extends Service {

    /**
     * Guards both directions: unregisterReceiver throws IllegalArgumentException for a receiver
     * that is not registered, and a second registerDateReceiver call would otherwise register the
     * same receiver again.
     */
    private boolean receiverRegistered;
    /**
     * The last reminder thread started; startMessageLoad checks it so that a burst of triggers
     * collapses into one delayed run.
     */
    private DelayedLoadThread loadThread;

    private BroadcastReceiver dateChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 系统日期时间改变时, 重新加载消息
            startMessageLoad();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // A new binder is returned on each bind; it carries no methods, so a bound client gains
        // only the connection itself.
        return new CoreBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Reminders are queued before the receiver and subscriber are registered, so the first
        // load does not wait for a date change or an event.
        startMessageLoad();
        registerDateReceiver();
        EventBus.getDefault().register(this);
    }

    protected YeemiaoApp getApp() {
        return YeemiaoApp.getInstance();
    }

    protected User getCurrentUser() {
        return AccountManager.getInstance().getUser();
    }

    private void registerDateReceiver() {
        if (!receiverRegistered) {
            receiverRegistered = true;
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_DATE_CHANGED);
            intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
            intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            registerReceiver(dateChangeReceiver, intentFilter);
        }
    }

    private void unregisterDateReceiver() {
        if (receiverRegistered) {
            receiverRegistered = false;
            unregisterReceiver(dateChangeReceiver);
        }
    }

    /**
     * Event types are plain integers matched here; several types (3001–3003, 3010 and 3013) all
     * just restart the reminder load, and unknown types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MessageEvent event) {
        switch (event.getType()) {
            case 1:
                startAppTasks();
                markFirstChildRegion();
                AppConfig.getInstance().refresh();
                FunctionManager.getInstance().loadFunctions((ManagerCallbacks.LoadCallback) null);
                break;
            case 2:
                UserManager.getInstance().syncCurrentChild();
                AppConfig.getInstance().refresh();
                break;
            case 3:
                // All clearing steps share one try, so an exception in any step skips every step
                // after it, for example a failure in clearAllDrafts leaves messages, favorites and
                // notifications in place.
                try {
                    DraftManager.clearAllDrafts();
                    MessageScheduler.getInstance().deleteAllMessages();
                    MessageManager.getInstance().clearCachedKeys();
                    ArticleManager.getInstance().clearFavorites();
                    DoctorManager.getInstance().clearAskDoctorCache();
                    GrowManager.getInstance().clear();
                    PointsManager.getInstance().reset();
                    AdvertisementManager.getInstance().reset();
                    YeemiaoApp.getInstance().onUserLogout();
                    JPushInterface.clearAllNotifications(this);
                    OccurRecordCache.resetCurrent();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 3010:
                startMessageLoad();
                break;
            case 3011:
                if (event.getData() != null) {
                    // The payload must be a Long child id; the region mark is requested only when
                    // that id is the user's first child.
                    Long childId = (Long) event.getData();
                    if (AccountManager.getInstance().getUser().isFirstChild(childId)) {
                        markFirstChildRegion();
                    }
                }
                break;
            case 3001:
            case 3002:
            case 3003:
                startMessageLoad();
                break;
            case 4:
            case 3004:
                // Types 4 and 3004 do nothing when the user has no current child.
                Child currentChild = getCurrentUser().getCurrentChild();
                if (currentChild != null) {
                    currentChild.syncBabyInfoPerOneMinute();
                }
                break;
            case 3013:
                startMessageLoad();
                break;
            case 3014: {
                // The payload is passed on unchecked, with no completion callback.
                Long childId = (Long) event.getData();
                UserManager.getInstance().switchChildAndSync(childId, null);
                break;
            }
            case 3015:
                UserManager.getInstance().fetchChildList(null);
                break;
            default:
                break;
        }
    }

    private void startAppTasks() {
        AnalysisManager.onEvent("start_app");
        ApiClient.onAppStart();
    }

    private void startMessageLoad() {
        // A trigger that arrives while a thread is still sleeping is absorbed, because that thread
        // will schedule reminders once its delay ends.
        if (loadThread == null || !loadThread.isAlive()) {
            loadThread = new DelayedLoadThread();
            loadThread.start();
        }
    }

    /**
     * Requires a first child with a hospital; the region id of that hospital is what gets
     * requested.
     */
    private void markFirstChildRegion() {
        Child firstChild = AccountManager.getInstance().getUser().getFirstChild();
        if (firstChild != null && firstChild.getHospital() != null) {
            RegionMarkManager.getInstance().getMark(firstChild.getHospital().getRegionId());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterDateReceiver();
        EventBus.getDefault().unregister(this);
        // Dropping the reference does not stop a thread already sleeping; it still calls
        // scheduleReminders after its delay.
        loadThread = null;
    }

    public static class CoreBinder extends Binder {
        CoreBinder() {
        }
    }

    /**
     * Static, so the thread holds no reference to the service. If the sleep is interrupted the
     * exception is only printed and reminders are scheduled immediately.
     */
    private static class DelayedLoadThread extends Thread {
        @Override
        public void run() {
            try {
                sleep(1500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            MessageManager.getInstance().scheduleReminders();
        }
    }
}
