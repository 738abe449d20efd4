/*
 * Downloads app update packages through the com.download DownloadManager and stores each download
 * id in preferences under the MD5 of its URL, so later calls can find it again. startDownload
 * checks that id: a running download is left alone, and a finished download whose file holds a
 * newer build of this app is installed directly. Anything else is removed and enqueued again.
 * queryDownloadInfo turns a download row into a status plus, for successful rows whose file
 * exists, its path. Before each new enqueue, clearCompletedDownloads removes the rows matching the
 * source=3 selection.
 */
package com.evrodor.module.base.model.config;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.download.DownloadManager;
import com.download.DownloadUtils;
import com.evrodor.common.storage.PrefixedPreferences;
import com.evrodor.common.util.StringUtils;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.module.base.YeemiaoApp;
import com.evrodor.yeemiao.R;

import java.io.File;

public class UpgradeManager implements Downloader {

    /**
     * Package-private; if construction throws, downloadManager and preferences stay null.
     */
    UpgradeManager() {
        try {
            downloadManager = new DownloadManager(YeemiaoApp.getInstance().getContentResolver(), YeemiaoApp.getInstance().getAppComponent().getPackageName());
            preferences = new PrefixedPreferences("UpgradeManager");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private DownloadManager downloadManager;

    private PrefixedPreferences preferences;

    @Override
    public boolean isDownloading(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // A value of -1 means no id is stored for this URL.
        long downloadId = preferences.getLong(StringUtils.md5(url), -1);
        if (downloadId != -1) {
            DownloadInfo downloadInfo = queryDownloadInfo(downloadId);
            // A stored id whose row no longer exists counts as not downloading.
            if (downloadInfo == null) {
                return false;
            }
            // In progress means neither finished nor failed, as judged by the DownloadColumns
            // helpers.
            if (!DownloadManager.DownloadColumns.isFinished(downloadInfo.status) && !DownloadManager.DownloadColumns.isFailed(downloadInfo.status)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void startDownload(String url, String desc) {
        // Shows a different toast from the start toast below and returns without touching the
        // stored id.
        if (isDownloading(url)) {
            ToastUtils.showToast(R.string.b_);
            return;
        }
        ToastUtils.showToast(R.string.p7);

        // Same id lookup as in isDownloading; the running branch below is reached only if the
        // state changed in between.
        long downloadId = preferences.getLong(StringUtils.md5(url), -1);
        if (downloadId != -1) {
            DownloadInfo downloadInfo = queryDownloadInfo(downloadId);
            if (downloadInfo != null) {
                if (!DownloadManager.DownloadColumns.isFinished(downloadInfo.status) && !DownloadManager.DownloadColumns.isFailed(downloadInfo.status)) {
                    //已经在下载中
                    return;
                } else if (DownloadManager.DownloadColumns.isSuccessful(downloadInfo.status) && downloadInfo.filePath != null) {
                    // filePath is set only when the file still exists, so this branch needs a
                    // successful download that is still on disk.
                    try {
                        PackageInfo packageInfo = YeemiaoApp.getInstance().getPackageManager().getPackageArchiveInfo(downloadInfo.filePath, PackageManager.GET_ACTIVITIES);
                        // Installs only a newer build of this app, such as installed code 120 and
                        // package code 121; an older or foreign package falls through to removal
                        // and a new download.
                        if (packageInfo != null && YeemiaoApp.getInstance().getAppComponent().getPackageName().equals(packageInfo.packageName)
                                && YeemiaoApp.getInstance().getAppComponent().getVersionCode() < packageInfo.versionCode) {
                            DownloadUtils.installApk(YeemiaoApp.getInstance(), new File(downloadInfo.filePath));
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Reached for failed, non-newer or unreadable downloads and for ids whose row is gone;
            // the old entry is removed before the replacement is enqueued.
            removeDownload(downloadId);
        }

        enqueueDownload(url, desc);
    }

    private void removeDownload(long id) {
        downloadManager.removeDownload(id);
    }

    private void enqueueDownload(String url, String title) {
        // Runs before the enqueue, so the new request is not swept up by the clearing.
        clearCompletedDownloads();

        DownloadManager.DownloadRequest request = new DownloadManager.DownloadRequest(Uri.parse(url));
        // Every update uses the package name as its file name, whatever the URL.
        request.setFileName(YeemiaoApp.getInstance().getAppComponent().getPackageName());
        request.setTitle(String.format("%s更新包", YeemiaoApp.getInstance().getAppComponent().getAppName()));
        request.setDescription(title);
        request.setAllowedOverMetered(true);
        request.setNotificationVisibility(3);
        request.setMimeType("application/vnd.android.package-archive");

        long id = downloadManager.enqueue(request);

        // Replaces the id for this URL, so the next isDownloading or startDownload finds the new
        // request.
        preferences.putLong(StringUtils.md5(url), id);
    }

    private DownloadInfo queryDownloadInfo(long id) {
        // Guards the -1 value stored when no download exists.
        if (id == -1) {
            return null;
        }
        DownloadManager.DownloadQuery query = new DownloadManager.DownloadQuery();
        query.setFilterById(id);
        Cursor cursor = downloadManager.query(query);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                DownloadInfo info = new DownloadInfo();
                // Status is read for every row, but the _data path is read only for successful
                // ones.
                info.status = cursor.getInt(cursor.getColumnIndex("status"));
                if (DownloadManager.DownloadColumns.isSuccessful(info.status)) {
                    String filePath = cursor.getString(cursor.getColumnIndex("_data"));
                    if (isApkFileValid(filePath)) {
                        info.filePath = filePath;
                    }
                }
                // filePath stays null for unsuccessful rows or when the file is missing.
                return info;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
        // Also reached when the cursor is null or empty, or when reading it threw.
        return null;
    }

    private boolean isApkFileValid(String filePath) {
        if (filePath != null) {
            File file = new File(filePath);
            if (file.exists() && file.isFile()) {
                return true;
            }
        }
        return false;
    }

    private void clearCompletedDownloads() {
        Cursor cursor = null;
        try {
            // Queries the DownloadColumns content URI with the selection source=3 and removes each
            // matching row through the manager.
            cursor = YeemiaoApp.getInstance().getContentResolver().query(DownloadManager.DownloadColumns.CONTENT_URI, null, "(source=3)", null, null);
            if (cursor != null) {
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    long id = cursor.getLong(cursor.getColumnIndex("_id"));
                    downloadManager.removeDownload(id);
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

    /**
     * Holds one row's status and, when the file exists, its path.
     */
    private static class DownloadInfo {
        private int status;
        private String filePath;
    }
}
