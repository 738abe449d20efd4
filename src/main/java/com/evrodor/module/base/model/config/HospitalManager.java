/*
 * Drives two jobs from one lazily made singleton: refreshing each child's hospital detail and
 * handling app updates. syncHospitals starts one load per child that has a hospital id and reports
 * once every load has answered. The version methods ask the server with the running version code.
 * checkVersion with remember mirrors the answer into the app_version preferences, which
 * getVersionInfo reads back. downloadApk hands a URL to the one shared downloader.
 */
package com.evrodor.module.base.model.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.evrodor.common.CommonApp;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.hospital.HospitalCache;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.vo.Hospital;
import com.evrodor.module.base.model.vo.NewVersionInfo;
import com.evrodor.yeemiao.BuildConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the children's hospitals and the app's newer version up to date: syncs the hospital of
 * every child, asks the server for a newer version, remembers the one found (until it is the
 * running one) and downloads it.
 */
public class HospitalManager {

    private static final String PREFS = "app_version";
    private static final String KEY_APP_URL = "new_version_url";
    private static final String KEY_VERSION_NAME = "new_version_name";
    private static final String KEY_INTRODUCE = "new_version_introduce";
    private static final String KEY_FORCE = "new_version_force";

    private static HospitalManager instance;
    /**
     * One downloader for the singleton, so isDownloading sees every download started through this
     * manager.
     */
    private final ApkDownloader downloader = new ApkDownloader();

    /**
     * Synchronized so two threads asking at the same time cannot each build an instance.
     */
    public static synchronized HospitalManager getInstance() {
        if (instance == null) {
            instance = new HospitalManager();
        }
        return instance;
    }

    /**
     * Loads the vaccination hospital of each of the user's children (from the server when force)
     * and gives it to the child; the callback hears once all have answered.
     */
    public void syncHospitals(final ResultCallback<Void> callback, boolean force) {
        final List<Child> children = new ArrayList<>();
        for (Child child : AccountManager.getInstance().getUser().getAllChildren()) {
            // Children without a hospital id are skipped; if none is left, the callback hears
            // success at once with null data.
            if (child.getHospitalId() != null) {
                children.add(child);
            }
        }
        if (children.isEmpty()) {
            if (callback != null) {
                callback.onSuccess(ResultCallback.DEFAULT_CODE, null, false);
            }
            return;
        }
        // A one-element array, so the anonymous callbacks can count down a shared value; with
        // three children it goes 3, 2, 1, 0, and only the answer that reaches 0 reports.
        final int[] left = {children.size()};
        for (final Child child : children) {
            HospitalCache.getInstance().loadHospital(child.getHospitalId(), new ResultCallback<Hospital>() {
                @Override
                public void onSuccess(int code, Hospital hospital, boolean fromCache) {
                    child.updateHospitalDetail(hospital);
                    done();
                }

                @Override
                public void onFail(int code, String msg) {
                    // A failed load still counts down, so one bad hospital never stops the
                    // callback from firing; that child just keeps its old detail.
                    done();
                }

                private void done() {
                    if (--left[0] == 0 && callback != null) {
                        callback.onSuccess(ResultCallback.DEFAULT_CODE, null, false);
                    }
                }
            }, !force, force);
        }
    }

    /**
     * Asks the server for a version newer than the running one; the callback gets it, or null when
     * there is none.
     */
    public void checkNewVersion(final ResultCallback<NewVersionInfo> callback) {
        ConfigApi.checkVersion(BuildConfig.VERSION_CODE, new TypedApiCallback<NewVersionInfo>() {
            @Override
            public void onSuccess(ApiResponse<NewVersionInfo> response) {
                if (callback != null) {
                    // Null data is passed on as a success, not a failure; errors pass on only the
                    // exception's detail.
                    callback.onSuccess(ResultCallback.DEFAULT_CODE, response.getData(), false);
                }
            }

            @Override
            public void onError(ApiException e) {
                if (callback != null) {
                    callback.onFail(ResultCallback.DEFAULT_CODE, e.getDetail());
                }
            }
        });
    }

    /**
     * Plain check that saves nothing; the stored version record is left as it is.
     */
    public void checkVersion(ResultCallback<NewVersionInfo> callback) {
        checkNewVersion(callback);
    }

    /**
     * As checkVersion(callback); when remember, the newer version found is also saved, to be offered
     * at the next start.
     */
    public void checkVersion(final ResultCallback<NewVersionInfo> callback, final boolean remember) {
        checkNewVersion(new ResultCallback<NewVersionInfo>() {
            @Override
            public void onSuccess(int code, NewVersionInfo info, boolean fromCache) {
                if (remember && info != null) {
                    saveVersion(info);
                } else if (remember) {
                    // With remember and no newer version, dropping the name and URL is enough:
                    // getVersionInfo needs both, so the leftover introduce and force values are
                    // never read.
                    prefs().edit().remove(KEY_VERSION_NAME).remove(KEY_APP_URL).apply();
                }
                // The preferences are written before the callback runs, so a callback that calls
                // getVersionInfo sees the new state; a failed check leaves them untouched.
                if (callback != null) {
                    callback.onSuccess(code, info, fromCache);
                }
            }

            @Override
            public void onFail(int code, String msg) {
                if (callback != null) {
                    callback.onFail(code, msg);
                }
            }
        });
    }

    private SharedPreferences prefs() {
        // Opened from the application context on each call; writes go through apply, so they show
        // in memory at once and reach disk later.
        return CommonApp.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Remembers the newer version found (what the update dialog shows), to offer it at the next start.
     */
    public void saveVersion(NewVersionInfo info) {
        prefs().edit().putString(KEY_APP_URL, info.appUrl).putString(KEY_VERSION_NAME, info.versionName)
                .putString(KEY_INTRODUCE, info.introduce).putInt(KEY_FORCE, info.isForce).apply();
    }

    /**
     * The newer version remembered; null when none is, or it is the running one.
     */
    public NewVersionInfo getVersionInfo() {
        SharedPreferences prefs = prefs();
        String versionName = prefs.getString(KEY_VERSION_NAME, null);
        String appUrl = prefs.getString(KEY_APP_URL, null);
        // The name is compared as text with the running VERSION_NAME, so the record stops being
        // offered once that version is installed, without being deleted.
        if (versionName == null || appUrl == null || versionName.equals(BuildConfig.VERSION_NAME)) {
            return null;
        }
        NewVersionInfo info = new NewVersionInfo();
        info.versionName = versionName;
        info.appUrl = appUrl;
        info.introduce = prefs.getString(KEY_INTRODUCE, null);
        // introduce may be null, and isForce falls back to 0 when they were never saved.
        info.isForce = prefs.getInt(KEY_FORCE, 0);
        return info;
    }

    /**
     * Downloads the version's package (once; a download of the same URL already running is left
     * alone).
     */
    public void downloadApk(String appUrl, String versionName) {
        if (appUrl == null || downloader.isDownloading(appUrl)) {
            return;
        }
        downloader.startDownload(appUrl, versionName);
    }
}
