/*
 * Downloads and installs app update packages. Each download id is stored in SP under the MD5 of
 * its URL, so a repeat request for the same URL finds the earlier download. update checks storage
 * permission, the URL, and whether that download is still running. Then, on a worker thread, it
 * either installs a finished package that passes package-name, signature and version checks, or
 * removes the old record and enqueues a new download.
 */
package com.evrodor.yeemiao.manager;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.download.DownloadManager;
import com.download.DownloadUtils;
import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.SP;
import com.evrodor.yeemiao.YeemiaoApp;
import com.evrodor.yeemiao.util.PermissionUtils;
import com.evrodor.yeemiao.util.StringUtils;
import com.evrodor.yeemiao.util.ToastMaster;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class UpgradeManager {

    /**
     * 专用于下载的类
     */
    private DownloadManager dm;

    /**
     * Maps the MD5 of an update URL to its download id; -1 is read back when none is stored.
     */
    private SP sp;

    private UpgradeManager() {
        dm = new DownloadManager(YeemiaoApp.getInstance().getContentResolver(),
                YeemiaoApp.getInstance().getSession().getPackageName());
        sp = new SP("UpgradeManager");
    }

    private static UpgradeManager defaultManager;

    public static UpgradeManager getDefault() {
        if (defaultManager == null) {
            defaultManager = new UpgradeManager();
        }
        return defaultManager;
    }

    /**
     * apk是否在下载中,不存在也返回false
     */
    public boolean isDownloading(String apkUrl) {
        // Returns false for an empty URL, for no stored id, or for a download record that no
        // longer exists. Only a pending or running status counts as downloading.
        boolean is = false;
        if (!TextUtils.isEmpty(apkUrl)) {
            long downloadId = sp.getLong(StringUtils.md5(apkUrl), -1);
            if (downloadId != -1) {
                DownloadState state = getDownloadState(downloadId);
                if (state != null) {
                    is = DownloadManager.Downloads.isStatusPending(state.status) ||
                            DownloadManager.Downloads.isStatusRunning(state.status);
                }
            }
        }
        return is;
    }

    public void update(final Activity activity, final String fileUrl, final String vserionName) {
        // Without storage permission it only asks for it and returns, so the caller must call
        // update again once permission is granted.
        if (!PermissionUtils.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            PermissionUtils.requestPermissions(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, "未获得授权使用SD卡,请设置");
            return;
        }
        if (TextUtils.isEmpty(fileUrl)) {
            ToastMaster.shortToast(R.string.app_download_url_error);
            return;
        }

        // A download already pending or running for this URL only shows a toast. The worker
        // re-reads the stored state before acting.
        if (isDownloading(fileUrl)) {
            ToastMaster.shortToast(R.string.app_is_downloading);
            return;
        }

        ToastMaster.shortToast(R.string.start_download);
        // Querying the download provider and reading the package archive run off the calling
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                downloadApkIfNotExist(fileUrl, vserionName);
            }
        }).start();

    }

    private void downloadApkIfNotExist(String fileUrl, String vserionName) {
        long downloadId = sp.getLong(StringUtils.md5(fileUrl), -1);
        if (downloadId != -1) {
            DownloadState state = getDownloadState(downloadId);
            if (state != null) {
                if (DownloadManager.Downloads.isStatusPending(state.status) || DownloadManager.Downloads.isStatusRunning(state.status)) {
                    return;
                } else if (DownloadManager.Downloads.isStatusSuccess(state.status)) {
                    // filePath is set only when the file still exists, so a successful download
                    // whose file was deleted falls through to a fresh download.
                    if (state.filePath != null) {
                        try {
                            PackageManager pm = YeemiaoApp.getInstance().getPackageManager();
                            String packageName = YeemiaoApp.getInstance().getPackageName();
                            PackageInfo info = pm.getPackageArchiveInfo(state.filePath,
                                    PackageManager.GET_ACTIVITIES | PackageManager.GET_SIGNATURES);
                            // Installs only a package with this app's package name, the same
                            // signing certificates and a higher versionCode. For example,
                            // installed 12 and downloaded 12 fails the version test, so the record
                            // is removed and the URL is downloaded again.
                            if (info != null && packageName.equals(info.packageName)
                                    && hasSameSignatures(pm, packageName, info)) {
                                if (YeemiaoApp.getInstance().getSession().getVersionCode() < info.versionCode) {
                                    DownloadUtils.installApk(YeemiaoApp.getInstance(), new File(state.filePath));
                                    return;
                                }
                            }
                        } catch (Exception e) {
                            // Any failure while inspecting the archive, including the installed
                            // package not being found, also leads to removal and a new download.
                            e.printStackTrace();
                        }
                    }
                }
            }
            // Reached for failed downloads, missing files and packages that fail the checks; the
            // old record is dropped before a new one is enqueued.
            removeDownload(downloadId);
        }
        requestDownload(fileUrl, vserionName);
    }

    private void removeDownload(long downloadId) {
        dm.remove(downloadId);
    }

    private boolean hasSameSignatures(PackageManager pm, String packageName, PackageInfo archiveInfo)
            throws PackageManager.NameNotFoundException {
        if (archiveInfo.signatures == null || archiveInfo.signatures.length == 0) {
            return false;
        }
        PackageInfo installed = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        if (installed == null || installed.signatures == null || installed.signatures.length == 0) {
            return false;
        }
        Set<Signature> expected = new HashSet<Signature>(Arrays.asList(installed.signatures));
        Set<Signature> actual = new HashSet<Signature>(Arrays.asList(archiveInfo.signatures));
        // Compares the two sides as sets, so certificate order and duplicates are ignored, but
        // every certificate must appear on both sides.
        return expected.equals(actual);
    }

    private void requestDownload(String fileUrl, String versionName) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(fileUrl));
        request.setPackageName(YeemiaoApp.getInstance().getSession().getPackageName());
        // The title is the app name followed by 更新包, and the description is the version name.
        request.setTitle(String.format("%s更新包", YeemiaoApp.getInstance().getSession().getAppName()));
        request.setDescription(versionName);
        request.setShowRunningNotification(true);
        request.setSource(3);
        request.setMimeType("application/vnd.android.package-archive");
        long id = dm.enqueue(request);
        // Overwrites any id previously stored for this URL.
        sp.putLong(StringUtils.md5(fileUrl), id);
    }


    public DownloadState getDownloadState(long downloadId) {
        DownloadState downloadState = null;
        // An id of -1, or no cursor row for the id, gives null.
        if (downloadId != -1) {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);

            Cursor c = dm.query(query);
            try {
                if (c != null && c.moveToFirst()) {
                    downloadState = new DownloadState();
                    downloadState.status = c.getInt(c.getColumnIndex("status"));
                    if (DownloadManager.Downloads.isStatusSuccess(downloadState.status)) {
                        //只有成功才获取文件地址
                        String filePath = c.getString(c.getColumnIndex("_data"));
                        if (checkFileExit(filePath)) {
                            downloadState.filePath = filePath;
                        }
                    }
                }
            } finally {
                // The cursor is closed even when reading throws, and any exception from close is
                // ignored.
                if (c != null) {
                    try {
                        c.close();
                    } catch (Exception ex) {
                        ;
                    }
                }
            }
        }
        return downloadState;
    }

    private boolean checkFileExit(String filePath) {
        boolean res = false;
        if (filePath != null) {
            File file = new File(filePath);
            if (file.exists() && file.isFile()) {//文件是否存在
                res = true;
            }
        }
        return res;
    }

    /**
     * filePath stays null unless the status is success and the file exists, which
     * downloadApkIfNotExist relies on.
     */
    public static class DownloadState {
        public int status;
        public String filePath;
    }
}
