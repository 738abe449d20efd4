package com.evrodor.module.base.model.config;

import com.evrodor.module.base.YeemiaoApp;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.vo.NewVersionInfo;

/**
 * The app's new-version check: asks the server (ConfigApi.checkVersion with this build's version
 * code) whether a newer version is out, keeps the answer for the main screen's update dialog, and
 * downloads the new package. (Its callers know it under this name.)
 */
public class HospitalManager {

    private static HospitalManager instance;

    /**
     * The newer version the last check found; null when the last check found none.
     */
    private NewVersionInfo versionInfo;

    private Downloader downloader;

    private HospitalManager() {
    }

    public static synchronized HospitalManager getInstance() {
        if (instance == null) {
            instance = new HospitalManager();
        }
        return instance;
    }

    /**
     * The newer version found by the last check, or null.
     */
    public NewVersionInfo getVersionInfo() {
        return versionInfo;
    }

    /**
     * Answers the newer version, or null when this build is the newest. With refresh false a kept
     * answer is given without asking the server again. The callback may be null (the start-up
     * check only keeps the answer for getVersionInfo).
     */
    public void checkVersion(final ResultCallback<NewVersionInfo> callback, boolean refresh) {
        if (!refresh && versionInfo != null) {
            if (callback != null) {
                callback.onSuccess(ResultCallback.DEFAULT_CODE, versionInfo, true);
            }
            return;
        }
        int buildId = YeemiaoApp.getInstance().getAppComponent().getVersionCode();
        ConfigApi.checkVersion(buildId, new TypedApiCallback<NewVersionInfo>() {
            @Override
            public void onSuccess(ApiResponse<NewVersionInfo> response) {
                versionInfo = response.getData();
                if (callback != null) {
                    callback.onSuccess(ResultCallback.DEFAULT_CODE, versionInfo, false);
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
     * Downloads the new version's package (and installs it when done); a call while a download is
     * running does nothing.
     */
    public void downloadApk(String url, String versionName) {
        if (downloader == null) {
            downloader = new ApkDownloader();
        }
        downloader.startDownload(url, versionName);
    }
}
