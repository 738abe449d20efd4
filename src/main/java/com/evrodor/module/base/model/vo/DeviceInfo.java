/*
 * Holds device and app details plus two persisted preferences, the guide version and the
 * remind-setting prompt time. The constructor stores the context and runs readSettings, which
 * registers mSessionManager as an Observer and loads both preferences from its map. Each later
 * change to them is pushed to that observer as an a_2 carrying the preference key and the new
 * value. App and phone details are gathered lazily by getApplicationInfo, which only some getters
 * trigger while their field is still empty.
 */
package com.evrodor.module.base.model.vo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.evrodor.common.c.a_2;
import com.evrodor.common.c.c_2;
import com.evrodor.module.base.YeemiaoApp;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Observable;

public class DeviceInfo extends Observable {
    /**
     * Guide version this build expects; any stored value that differs, higher or lower, counts as
     * new.
     */
    private static final int GUIDE_VERSION = 8;
    private String imei;
    private String phoneNumber;
    private String appName;
    private String packageName;
    private String androidId;
    private String model;
    private String ip;
    private String buildVersion;
    private int versionCode;
    private String versionName;
    private Context mContext;

    private c_2 mSessionManager;

    private int guideVersion;

    private long remindSettingPromptForThisSessionTime;

    @SuppressLint("NewApi")
    public DeviceInfo(Context context) {
        synchronized (this) {
            mContext = context;
            readSettings();
        }
    }

    /**
     * Builds nothing itself: it returns what YeemiaoApp.d().g() yields, holding the class lock.
     */
    public synchronized static DeviceInfo getInstance() {
        return YeemiaoApp.d().g();
    }

    private void readSettings() {
        mSessionManager = c_2.a();
        addObserver(mSessionManager);
        buildVersion = android.os.Build.VERSION.RELEASE;
        try {
            model = URLEncoder.encode(Build.MODEL, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        // The map must hold both keys, with Integer and Long values, since the casts are unboxed
        // straight into primitives.
        Map content = mSessionManager.d();
        guideVersion = (Integer) content.get("pre.local.guide.version");
        remindSettingPromptForThisSessionTime = (Long) content.get("pre.remind.setting.time");
    }

    public boolean isNewGuideVersion() {
        return guideVersion != GUIDE_VERSION;
    }

    public void recordGuideVersion() {
        if (guideVersion == GUIDE_VERSION) {
            return;
        }
        guideVersion = GUIDE_VERSION;
        // Observable.notifyObservers does nothing unless the changed flag is set, so setChanged
        // must come first; the flag is cleared again after notifying.
        super.setChanged();
        super.notifyObservers(new a_2("pre.local.guide.version",
                guideVersion));
    }

    /**
     * Skips the notification when the value is unchanged, so observers only see real changes;
     * reset passes -1 through here.
     */
    public void setRemindSettingPromptForThisSessionTime(long value) {
        if (remindSettingPromptForThisSessionTime == value) {
            return;
        }
        remindSettingPromptForThisSessionTime = value;
        super.setChanged();
        super.notifyObservers(new a_2("pre.remind.setting.time",
                remindSettingPromptForThisSessionTime));
    }


    /**
     * Fills every app and device field in one pass; any exception ends the pass silently, leaving
     * later fields unset, while a failure reading the Wi-Fi address only leaves ip unset.
     */
    @SuppressLint("NewApi")
    private void getApplicationInfo() {
        try {
            PackageManager pm = mContext.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), 0);
            versionName = pi.versionName;
            versionCode = pi.versionCode;
            appName = String.valueOf(pm.getApplicationInfo(
                    mContext.getPackageName(), PackageManager.GET_META_DATA)
                    .loadLabel(pm));
            packageName = mContext.getPackageName();
            TelephonyManager mTelephonyMgr = (TelephonyManager) mContext
                    .getSystemService(Context.TELEPHONY_SERVICE);
            imei = mTelephonyMgr.getDeviceId();
            phoneNumber = mTelephonyMgr.getLine1Number();
            androidId = Settings.Secure.getString(
                    mContext.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            try {
                WifiManager wifiManager = (WifiManager) mContext
                        .getSystemService(Context.WIFI_SERVICE);
                int ipAddress = wifiManager.getConnectionInfo().getIpAddress();
                // WifiManager gives the address with the first octet in the low byte, so bytes are
                // read low to high: 0x0100A8C0 gives 192.168.0.1.
                ip = (ipAddress & 0xFF) + "." + ((ipAddress >> 8) & 0xFF) + "."
                        + ((ipAddress >> 16) & 0xFF) + "."
                        + (ipAddress >> 24 & 0xFF);
            } catch (Exception e) {
                e.getMessage();
            }

        } catch (Exception e) {
        }
    }

    /**
     * Like getAppName and getPhoneNumber, this never triggers getApplicationInfo, so it returns
     * null until one of the lazy getters below has run.
     */
    public String getIp() {
        return ip;
    }

    /**
     * Runs the full lookup whenever versionName is empty, so after a failed lookup every call
     * tries again.
     */
    public String getVersionName() {
        if (TextUtils.isEmpty(versionName))
            getApplicationInfo();
        return versionName;
    }

    public int getVersionCode() {
        if (versionCode <= 0)
            getApplicationInfo();
        return versionCode;
    }

    public String getIMEI() {
        if (TextUtils.isEmpty(imei))
            getApplicationInfo();
        return imei;
    }

    public String getPackageName() {
        if (TextUtils.isEmpty(packageName))
            getApplicationInfo();
        return packageName;
    }

    public String getAppName() {
        return appName;

    }

    public String getModel() {
        return model;
    }


    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void reset() {
        setRemindSettingPromptForThisSessionTime(-1);
    }
}
