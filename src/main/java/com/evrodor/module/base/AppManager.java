/*
 * Holds app-wide state that outlives single screens and reacts to app and account events. The
 * constructor reads the guide version and remind time from the PreferenceCache singleton,
 * registers that cache as an Observable observer and subscribes to the default EventBus, so the
 * three handlers below run on the main thread from then on. A change to the guide version or
 * remind time is pushed to observers as a key/value Pair, under the same key that loadPreferences
 * reads at startup. Package details are read from PackageManager the first time a getter finds
 * them unset. Several events start a short-lived thread that schedules message reminders.
 */
package com.evrodor.module.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import cn.jpush.android.api.JPushInterface;

import com.evrodor.common.storage.PreferenceCache;
import com.evrodor.common.storage.Pair;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.camera.DraftManager;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.advertisement.AdvertisementManager;
import com.evrodor.module.base.model.alarm.week.AlarmClockManager;
import com.evrodor.module.base.model.article.ArticleRepository;
import com.evrodor.module.base.model.askdoctor.DoctorRepository;
import com.evrodor.module.base.model.config.AppConfig;
import com.evrodor.module.base.model.config.ConfigApi;
import com.evrodor.module.base.model.config.HospitalManager;
import com.evrodor.module.base.model.occurrecord.OccurRecordCache;
import com.evrodor.module.base.model.function.FunctionCache;
import com.evrodor.module.base.model.grow.event.PointRepository;
import com.evrodor.module.base.model.messaging.MessageManager;
import com.evrodor.module.base.model.messaging.MessageScheduler;
import com.evrodor.module.base.model.oauth.ThirdPlatformManager;
import com.evrodor.module.base.model.region.RegionDataLoader;
import com.evrodor.module.base.model.region.RegionMarkCache;
import com.evrodor.module.base.model.sdkinit.SdkInitializer;
import com.evrodor.module.base.model.event.AppEvent;
import com.evrodor.module.base.model.event.PlainMessage;
import com.evrodor.module.base.model.event.ValueMessage;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.vo.User;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Observable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * APP 管理类
 */
public class AppManager extends Observable {
    /**
     * The guide version this build counts as seen; needsGuide compares the stored value against
     * it, so any other stored value makes the guide due again.
     */
    private static final int GUIDE_SHOWN_VERSION = 8;

    private String versionName;

    private int versionCode;

    private String deviceModel;

    private String packageName;

    private String appName;

    private PreferenceCache preferences;

    /**
     * guideFlag lives only in memory and is reset by onLogout, while guideVersion and remindTime
     * mirror preference entries and change only through markGuideShown and setRemindTime.
     */
    private boolean guideFlag;
    private int guideVersion;
    private long remindTime;

    private Context context;

    private DelayedStatsThread delayedThread;

    /**
     * EventBus registration comes last, so no event reaches the handlers before the preferences
     * are loaded.
     */
    @SuppressLint("NewApi")
    AppManager(Context context) {
        synchronized (this) {
            this.context = context;
            loadPreferences();
            EventBus.getDefault().register(this);
        }
    }

    private void loadPreferences() {
        preferences = PreferenceCache.getInstance();
        addObserver(preferences);
        try {
            // Build.MODEL is URL-encoded, so a model such as "Pixel 7" is kept as "Pixel+7"; if
            // encoding fails, deviceModel stays null.
            deviceModel = URLEncoder.encode(Build.MODEL, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Both values are read once here and then served from the fields; the casts expect an
        // Integer and a Long under these keys.
        Map<String, Object> map = (Map<String, Object>) preferences.getAll();
        guideVersion = (Integer) map.get("pre.local.guide.version");
        remindTime = (Long) map.get("pre.remind.setting.time");
    }

    private static final String PRIVACY_POLICY_AGREED_KEY = "pre.privacy.policy.agreed";

    /**
     * Whether the user has agreed to the privacy policy; until then the login route opens the
     * policy page.
     */
    public boolean isPrivacyPolicyAgreed() {
        return preferences.getBoolean(PRIVACY_POLICY_AGREED_KEY, false);
    }

    public void setPolicyAgreed(boolean agreed) {
        preferences.putBoolean(PRIVACY_POLICY_AGREED_KEY, agreed);
    }

    public void setGuideFlag(boolean flag) {
        guideFlag = flag;
    }

    public boolean getGuideFlag() {
        return guideFlag;
    }

    /**
     * True whenever the stored version is anything but 8, for example 0 or 7.
     */
    public boolean needsGuide() {
        return guideVersion != GUIDE_SHOWN_VERSION;
    }

    public void markGuideShown() {
        // Returning early on an unchanged value keeps observers from hearing about a write that
        // changes nothing.
        if (guideVersion == GUIDE_SHOWN_VERSION) {
            return;
        }
        guideVersion = GUIDE_SHOWN_VERSION;
        // setChanged must come before notifyObservers, otherwise Observable skips the
        // notification.
        super.setChanged();
        super.notifyObservers(new Pair<>("pre.local.guide.version",
                GUIDE_SHOWN_VERSION));
    }

    public void setRemindTime(long time) {
        if (this.remindTime == time) {
            return;
        }
        this.remindTime = time;
        super.setChanged();
        super.notifyObservers(new Pair<String, Object>("pre.remind.setting.time",
                time));
    }

    /**
     * Fills all four package fields in one pass. If a lookup throws, fields set before it keep
     * their new values and the rest stay unset, so the lazy getters try again on their next call.
     */
    @SuppressLint("NewApi")
    private void loadPackageInfo() {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packInfo.versionName;
            versionCode = packInfo.versionCode;
            appName = String.valueOf(packageManager
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                    .loadLabel(packageManager));
            packageName = context.getPackageName();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AppEvent event) {
        // Type 1 runs the start-up work, but only for a user holding a token. Type 2 resyncs
        // children, config, functions and splash ads, type 3 clears per-user data, type 4 only
        // schedules reminders and type 5 refreshes the current child. Other types are ignored.
        switch (event.getType()) {
            case 1:
                User user = AccountManager.getInstance().getUser();
                if (user != null && user.isTokenExist()) {
                    trackAppStart();
                    SdkInitializer.getInstance().initSdks();
                    syncVaccinationRegion();
                    AppConfig.getInstance().refresh();
                    HospitalManager.getInstance().checkVersion(null, true);
                    ThirdPlatformManager.getInstance().syncThirdPlatforms();
                    FunctionCache.getInstance().refreshFunctions(null);
                    RegionDataLoader.getInstance().sync(null);
                    // Reminders are scheduled through the delayed thread, which waits 1.5 s first.
                    startDelayedThread();
                }
                break;
            case 2:
                AccountManager.getInstance().syncChildren();
                //同步app配置
                AppConfig.getInstance().refresh();
                ThirdPlatformManager.getInstance().syncThirdPlatforms();
                //同步首页功能
                FunctionCache.getInstance().refreshFunctions(null);
                AdvertisementManager.getInstance().fetchSplash();
                startDelayedThread();
                break;
            case 3:
                // One try block covers every cleanup step, so an exception in any step skips all
                // the steps after it, including cookie removal and alarm cancellation.
                try {
                    DraftManager.clearAllDrafts();
                    MessageScheduler.getInstance().deleteAllMessages();
                    MessageManager.getInstance().clearCachedKeys();
                    ArticleRepository.getInstance().clearFavorites();
                    DoctorRepository.getInstance().clearDoctorPrefs();
                    PointRepository.getInstance().clearCache();
                    AdvertisementManager.getInstance().clearAll();
                    YeemiaoApp.getInstance().onUserLogout();
                    JPushInterface.clearAllNotifications(context);
                    OccurRecordCache.resetCurrent();
                    ArticleRepository.getInstance().clearSearchHistory();
                    ArticleRepository.getInstance().clearHotKeywords();

                    //清除cookie
                    CookieManager.getInstance().removeAllCookie();
                    CookieManager.getInstance().removeSessionCookie();
                    // CookieSyncManager.createInstance must run before getInstance, which throws
                    // if no instance exists yet.
                    CookieSyncManager.createInstance(context);
                    CookieSyncManager.getInstance().startSync();

                    //取消闹钟
                    AlarmClockManager.getInstance().cancelAlarms();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 4:
                startDelayedThread();
                break;
            case 5:
                // A null current child is skipped.
                Child child = AccountManager.getInstance().getUser().getCurrentChild();
                if (child != null) {
                    child.syncBabyInfoPerOneMinute();
                }
                break;
        }
    }


    /**
     * Code 1 runs a subset of the type 1 start-up work without the token check: analytics start,
     * SDK init, hospital version check, splash fetch and region sync.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUserPolicyEvent(PlainMessage event) {
        if (event.code == 1) {
            trackAppStart();
            SdkInitializer.getInstance().initSdks();
            HospitalManager.getInstance().checkVersion(null, true);
            AdvertisementManager.getInstance().fetchSplash();
            RegionDataLoader.getInstance().sync(null);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSystemEvent(ValueMessage value) {
        // Codes 3001, 3002, 3003, 3010 and 3013 share one branch; unknown codes fall to default
        // and do nothing.
        switch (value.code) {
            case 3001:
            case 3002:
            case 3003:
            case 3010:
            case 3013:
                startDelayedThread();
                break;
            case 3004:
                Child child = AccountManager.getInstance().getUser().getCurrentChild();
                if (child != null) {
                    child.syncBabyInfoPerOneMinute();
                }
                break;
            case 3011:
                // value.value is passed to isFirstChild, and the region sync runs only when that
                // check is true.
                if (AccountManager.getInstance().getUser().isFirstChild(value.value)) {
                    syncVaccinationRegion();
                }
                break;
            case 3014:
                // value.value must be decimal text such as "42"; anything else makes Long.valueOf
                // throw NumberFormatException out of this handler.
                AccountManager.getInstance().switchChild2(Long.valueOf(value.value), null);
                break;
            case 3015:
                AccountManager.getInstance().fetchChildList(null);
                break;
            default:
                break;
        }
    }

    /**
     * Sleeps 1500 ms and then schedules reminders; an interrupt cuts the wait short but the
     * reminders are still scheduled. Because the class is static, it holds no reference to the
     * AppManager.
     */
    private static class DelayedStatsThread extends Thread {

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

    private void trackAppStart() {
        // Records the start both through the analytics queue and through a direct ConfigApi start
        // log.
        Analytics.onEvent("start_app");
        ConfigApi.addStartingLog();
    }

    private void startDelayedThread() {
        // At most one delayed thread is alive at a time. A call that arrives during a live
        // thread's 1.5 s wait is dropped rather than queued, so a burst of events schedules
        // reminders once.
        if (delayedThread != null && delayedThread.isAlive()) {
            return;
        }
        delayedThread = new DelayedStatsThread();
        delayedThread.start();
    }

    private void syncVaccinationRegion() {
        // Region marks are fetched only for the first child's vaccination hospital; a missing
        // child or hospital skips the fetch.
        Child child = AccountManager.getInstance().getUser().getFirstChild();
        if (child != null && child.getVaccinationHospital() != null) {
            RegionMarkCache.getInstance().getMark(child.getVaccinationHospital().getRegionId());
        }
    }

    public String getVersionName() {
        // Each of these getters reloads all package info while its own field is empty or, for
        // versionCode, not positive.
        if (TextUtils.isEmpty(versionName)) {
            loadPackageInfo();
        }
        return versionName;
    }

    public int getVersionCode() {
        if (versionCode <= 0) {
            loadPackageInfo();
        }
        return versionCode;
    }

    public String getPackageName() {
        if (TextUtils.isEmpty(packageName)) {
            loadPackageInfo();
        }
        return packageName;
    }

    public String getAppName() {
        // Not lazy: stays null until getVersionName, getVersionCode or getPackageName has
        // triggered loadPackageInfo.
        return appName;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void clearRemindTime() {
        // -1 goes through setRemindTime, so observers are notified unless the time is already -1.
        setRemindTime(-1);
    }

    /**
     * Called once the user is signed out (AccountManager has cleared the account): the remind
     * time belongs to that user and the guide flag to that session, so both are dropped.
     */
    public void onLogout() {
        // guideFlag is only a field and is never broadcast to observers, unlike the remind time
        // cleared next.
        guideFlag = false;
        clearRemindTime();
    }

    /**
     * The one-tap login page is being prepared, so the guide/login flow is under way.
     */
    public void onFastLoginPreparing() {
        setGuideFlag(true);
    }

    /**
     * Folder for files the user downloads from web pages: the app's external Download folder,
     * or a folder in internal storage when no external storage is mounted.
     */
    public String getDownloadDir() {
        // getExternalFilesDir returns null when shared storage is unavailable, which switches to
        // the files/download folder in internal storage.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = new File(context.getFilesDir(), "download");
        }
        if (!dir.exists()) {
            // The path is returned even if mkdirs could not create the folder.
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
