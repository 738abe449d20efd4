/*
 * Checks the server for a newer build, then downloads and installs the update package through a
 * download manager. checkVersion sends the request, and its listener compares build ids and
 * reports an update through UpgradeCallback at most once. downloadUpdate first resumes a tracked
 * download that is still running or pending. Otherwise installOrRedownload installs an already
 * finished file when it is a newer build of this package with the same signatures, and failing
 * that removes the old record and enqueues a fresh download. A single lazily created instance
 * holds the download manager and a PrefixedPreferences map from a hash of each URL to its download
 * id, which all download methods read or write.
 */
package com.evrodor.module.base.model.service;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.download.DownloadUtils;
import com.download.DownloadManager;
import com.evrodor.common.storage.PrefixedPreferences;
import com.evrodor.common.util.HashUtils;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.module.base.YeemiaoApp;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.ApiRequests;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.ResultCheckVersion;
import com.evrodor.yeemiao.R;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

public class UpgradeManager {

    /**
     * Created lazily inside the synchronized getInstance, so concurrent first calls share one
     * instance.
     */
    private static UpgradeManager instance;

    private DownloadManager downloadManager;
    /**
     * Key is HashUtils.hash of the download URL; a missing key reads back as -1, meaning no
     * tracked download.
     */
    private PrefixedPreferences downloadIds;

    private UpgradeManager() {
        downloadManager = new DownloadManager(YeemiaoApp.getInstance().getContentResolver(), YeemiaoApp.getInstance().getAppComponent().getPackageName());
        downloadIds = new PrefixedPreferences("UpgradeManager");
    }

    public synchronized static UpgradeManager getInstance() {
        if (instance == null) {
            instance = new UpgradeManager();
        }
        return instance;
    }

    /**
     * alertNoNew controls the listener's toasts and error reporting and is also passed as the
     * request's last argument.
     */
    public void checkVersion(Activity activity, UpgradeCallback callback, boolean alertNoNew) {
        ApiRequests.checkVersion(activity, YeemiaoApp.getInstance().getAppComponent().getVersionCode(), new CheckVersionResponseListener(callback, alertNoNew), alertNoNew);
    }

    private static class CheckVersionResponseListener extends TypedApiCallback<ResultCheckVersion> {

        /**
         * Set to null after the first update report or on error, so one listener reports at most
         * one update.
         */
        private UpgradeCallback callback;
        private boolean showNoUpdateToast;

        CheckVersionResponseListener(UpgradeCallback callback, boolean showNoUpdateToast) {
            this.callback = callback;
            this.showNoUpdateToast = showNoUpdateToast;
        }

        @Override
        public void onSuccess(ApiResponse<ResultCheckVersion> response) {
            ResultCheckVersion data = response.getData();
            int buildId = YeemiaoApp.getInstance().getAppComponent().getVersionCode();
            // Only a strictly higher server buildId counts as an update; null data or an equal or
            // lower id takes the up-to-date branch.
            if (data != null && buildId < data.buildId) {
                if (callback != null) {
                    callback.onUpdateFound(data.versionName, data.appUrl, data.isForce, data.introduce);
                    callback = null;
                }

            } else {
                if (showNoUpdateToast) {
                    ToastUtils.show(R.string.is_new_version);
                }
            }
        }

        @Override
        public void onError(ApiException error) {
            // Errors are passed to the base handler only for user-requested checks; silent checks
            // drop them.
            callback = null;
            if (showNoUpdateToast) {
                super.onError(error);
            }
        }
    }


    /**
     * One row read back by queryDownloadInfo; filePath is set only for a successful download whose
     * file exists as a regular file.
     */
    private static class DownloadInfo {
        private int status;
        private String filePath;
    }


    public interface UpgradeCallback {
        void onUpdateFound(String version, String url, int isForce, String info);
    }

    /**
     * Returns false for an empty URL, no stored id, no matching row, or any status other than
     * running or pending; in those two states it calls resumeDownload and returns true.
     */
    private boolean cancelActiveDownload(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String encodeUrl = HashUtils.hash(new String[]{url});
        long downloadId = downloadIds.getLong(encodeUrl, -1);
        if (downloadId != -1) {
            DownloadInfo info = queryDownloadInfo(downloadId);
            if (info != null && (DownloadManager.Downloads.isStatusRunning(info.status) || DownloadManager.Downloads.isStatusPending(info.status))) {
                downloadManager.resumeDownload(downloadId);
                return true;
            }
        }
        return false;
    }

    public void downloadUpdate(String url, String version) {
        if (TextUtils.isEmpty(url)) {
            ToastUtils.show(R.string.app_download_url_error);
            return;
        }
        // This check runs before the start toast, so a URL already in progress shows the
        // downloading toast and does not enqueue a second job.
        if (cancelActiveDownload(url)) {
            ToastUtils.show(R.string.app_is_downloading);
            return;
        }
        ToastUtils.show(R.string.start_download);
        installOrRedownload(url, version);
    }


    /**
     * Every path except an active download or a successful install ends in removeDownload, when an
     * id was stored, and then enqueueDownload.
     */
    private void installOrRedownload(String url, String version) {
        String encodeUrl = HashUtils.hash(new String[]{url});
        long downloadId = downloadIds.getLong(encodeUrl, -1);
        if (downloadId != -1) {
            DownloadInfo info = queryDownloadInfo(downloadId);
            if (info != null) {
                if (DownloadManager.Downloads.isStatusRunning(info.status) || DownloadManager.Downloads.isStatusPending(info.status)) {
                    // Running or pending here means the status changed after
                    // cancelActiveDownload's check; no new job is added.
                    return;
                } else if (DownloadManager.Downloads.isStatusSuccess(info.status)) {
                    String filePath = info.filePath;
                    if (filePath != null) {
                        try {
                            PackageManager pm = YeemiaoApp.getInstance().getPackageManager();
                            // Parses the downloaded archive to read its package name, version code
                            // and signatures.
                            PackageInfo info2 = pm.getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES | PackageManager.GET_SIGNATURES);
                            if (info2 != null) {
                                String pkgName = YeemiaoApp.getInstance().getAppComponent().getPackageName();
                                PackageInfo current = pm.getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
                                // Example: installed versionCode 120 and archive 125 means
                                // install; archive 120, another package, or different signatures
                                // falls through to re-download.
                                if (pkgName.equals(info2.packageName) && current != null && sameSignatures(current.signatures, info2.signatures)) {
                                    if (YeemiaoApp.getInstance().getAppComponent().getVersionCode() < info2.versionCode) {
                                        DownloadUtils.installApk(YeemiaoApp.getInstance(), new File(info.filePath));
                                        return;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            removeDownload(downloadId);
        }
        enqueueDownload(url, version);
    }

    private void removeDownload(long id) {
        downloadManager.remove(id);
    }

    /**
     * Compares the two arrays as sets, so order and duplicates are ignored; a null or empty array
     * on either side gives false.
     */
    private static boolean sameSignatures(Signature[] expected, Signature[] actual) {
        if (expected == null || actual == null || expected.length == 0 || actual.length == 0) {
            return false;
        }
        return new HashSet<>(Arrays.asList(expected)).equals(new HashSet<>(Arrays.asList(actual)));
    }

    private void enqueueDownload(String url, String version) {
        // Old rows are removed before enqueuing, so earlier records matching the selection do not
        // accumulate.
        clearFinishedDownloads();

        String simpleAppName = YeemiaoApp.getInstance().getAppComponent().getAppName();
        String desc = version;

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

        request.setPackageName(YeemiaoApp.getInstance().getAppComponent().getPackageName());
        // The title is built by formatting the app name into a fixed template; the description is
        // the version string.
        request.setTitle((CharSequence) String.format("%s更新包", simpleAppName));
        request.setDescription((CharSequence) desc);
        request.setVisibleInDownloadsUi(true);
        request.setNotificationVisibility(3);
        request.setMimeType("application/vnd.android.package-archive");
        long downloadId = downloadManager.enqueue(request);
        String encodeUrl = HashUtils.hash(new String[]{url});
        // Overwrites any earlier id for the same URL, so later calls track only the newest job.
        downloadIds.putLong(encodeUrl, downloadId);
    }

    private DownloadInfo queryDownloadInfo(long downloadId) {
        if (downloadId == -1)
            return null;
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor cursor = downloadManager.query(query);

        DownloadInfo info = null;
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    info = new DownloadInfo();
                    // Reads the provider columns status and, for successful rows, _data holding
                    // the file path.
                    info.status = cursor.getInt(cursor.getColumnIndex("status"));
                    if (DownloadManager.Downloads.isStatusSuccess(info.status)) {
                        String filePath = cursor.getString(cursor.getColumnIndex("_data"));
                        if (isValidFile(filePath)) {
                            info.filePath = filePath;
                        }
                    }
                }
            } finally {
                // The cursor is closed even when reading fails; a failure to close is only logged.
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return info;
    }

    private boolean isValidFile(String filePath) {
        if (filePath != null) {
            File file = new File(filePath);
            if (file.exists() && file.isFile()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes every row the content query returns for the fixed selection, whatever id is stored
     * in downloadIds. An empty cursor leaves isAfterLast true, so the loop is skipped; errors are
     * logged and swallowed.
     */
    private void clearFinishedDownloads() {
        Cursor cursor = null;
        try {
            cursor = YeemiaoApp.getInstance().getContentResolver().query(DownloadManager.Downloads.CONTENT_URI, null, "(source=3)", null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    long id = cursor.getLong(cursor.getColumnIndex("_id"));
                    downloadManager.remove(id);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

}
