/*
 * Checks the server for a newer app build and downloads and installs the upgrade APK. checkVersion
 * sends the installed version code to the server, and its listener calls UpdateCallback when the
 * server's buildId is higher. startDownload checks storage permission, then hands off to a
 * background thread that reuses, installs or replaces an earlier download. Each download id is
 * stored in preferences under the MD5 of its URL. This key is how later calls find the download
 * already made for the same URL.
 */
package com.evrodor.module.base.manager;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.download.DownloadUtils;
import com.download.DownloadManager;
import com.download.DownloadManager.Downloads;
import com.download.DownloadManager.Query;
import com.download.DownloadManager.Request;
import com.evrodor.common.storage.PrefixedPreferences;
import com.evrodor.common.util.PermissionUtils;
import com.evrodor.common.util.StringUtils;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.module.base.YeemiaoApp;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.ApiClient;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.ResultCheckVersion;
import com.evrodor.yeemiao.R;

import java.io.File;

public class UpgradeManager {

    /**
     * Lazily created singleton; getInstance is synchronized so concurrent first calls build only
     * one instance.
     */
    private static UpgradeManager instance;

    private DownloadManager downloader;
    private PrefixedPreferences downloadIdStore;

    /**
     * Builds the download client from the application's content resolver and package name, and a
     * preference store whose keys get the "UpgradeManager" prefix.
     */
    private UpgradeManager() {
        downloader = new DownloadManager(YeemiaoApp.getInstance().getContentResolver(), YeemiaoApp.getInstance().getAppComponent().getPackageName());
        downloadIdStore = new PrefixedPreferences("UpgradeManager");
    }

    public synchronized static UpgradeManager getInstance() {
        if (instance == null) {
            instance = new UpgradeManager();
        }
        return instance;
    }

    /**
     * showResult is passed to the API call and to the listener, which uses it to decide whether to
     * show the "already newest" toast and error handling.
     */
    public void checkVersion(Activity activity, UpdateCallback callback, boolean showResult) {
        YeemiaoApp app = YeemiaoApp.getInstance();
        ApiClient.checkVersion(activity, app.getAppComponent().getVersionCode(), new CheckVersionResponseListener(callback, showResult), showResult);
    }

    /**
     * Returns true only when a download stored for this URL is still running or pending, after
     * asking the downloader to resume it. Returns false for an empty URL, no stored id, no
     * matching row, or any other status.
     */
    private boolean removeActiveDownload(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        long downId = downloadIdStore.getLong(StringUtils.md5(new String[]{url}), -1L);
        if (downId != -1) {
            DownloadInfo info = queryDownloadInfo(downId);
            if (info == null) {
                return false;
            }
            if (Downloads.isStatusRunning(info.status) || Downloads.isStatusPending(info.status)) {
                downloader.resume(downId);
                return true;
            }
        }
        return false;
    }

    /**
     * The argument named mineType ends up as the download description, not its MIME type, which is
     * fixed in enqueueDownload.
     */
    public void startDownload(Activity activity, final String url, final String mineType) {
        if (!PermissionUtils.hasPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            PermissionUtils.requestPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE", "未获得授权使用SD卡,请设置");
        } else {
            if (TextUtils.isEmpty(url)) {
                ToastUtils.show(R.string.app_download_url_error);
                return;
            }
            // An in-progress download for the same URL stops here, so a second tap does not start
            // a duplicate download.
            if (removeActiveDownload(url)) {
                ToastUtils.show(R.string.app_is_downloading);
                return;
            }
            ToastUtils.show(R.string.start_download);
            // The provider queries, file checks and package parsing in resumeOrEnqueueDownload run
            // off the calling thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    resumeOrEnqueueDownload(url, mineType);
                }
            }).start();
        }
    }

    /**
     * Decides among three outcomes for a URL: leave a running or pending download alone, install a
     * finished APK that is newer, or remove the old entry and enqueue a fresh download.
     */
    private void resumeOrEnqueueDownload(String url, String mineType) {
        long downId = downloadIdStore.getLong(StringUtils.md5(new String[]{url}), -1L);
        if (downId != -1) {
            DownloadInfo info = queryDownloadInfo(downId);
            if (info != null) {
                // The same check also runs in removeActiveDownload, but it is repeated here
                // because the state may change before this thread runs.
                if (Downloads.isStatusRunning(info.status) || Downloads.isStatusPending(info.status)) {
                    return;
                } else if (Downloads.isStatusSuccess(info.status)) {
                    // 已下载完成且安装包为本应用的更高版本时直接安装
                    if (info.localPath != null) {
                        try {
                            // For example, if the installed version code is 120, an archive with
                            // version code 125 and the same package name is installed. An archive
                            // with version code 120 falls through and is downloaded again.
                            PackageInfo p = YeemiaoApp.getInstance().getPackageManager().getPackageArchiveInfo(info.localPath, PackageManager.GET_ACTIVITIES);
                            if (p != null) {
                                if (YeemiaoApp.getInstance().getAppComponent().getPackageName().equals(p.packageName)) {
                                    if (YeemiaoApp.getInstance().getAppComponent().getVersionCode() < p.versionCode) {
                                        DownloadUtils.installApk(YeemiaoApp.getInstance(), new File(info.localPath));
                                        return;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // A parse failure is only logged, so control goes on to remove the
                            // download and download it again.
                            e.printStackTrace();
                        }
                    }
                }
            }
            // 删除下载（如果存在），重新开始下载
            removeDownload(downId);
        }
        enqueueDownload(url, mineType);
    }

    private void removeDownload(long downloadId) {
        downloader.remove(downloadId);
    }

    /**
     * Returns null for id -1 or when the query finds no row. localPath is set only when the status
     * is success and the file at the "_data" column still exists on disk, so callers can use a
     * non-null path directly.
     */
    private DownloadInfo queryDownloadInfo(long downloadId) {
        if (downloadId == -1) {
            return null;
        }
        Query query = new Query();
        query.setFilterById(downloadId);
        Cursor c = null;
        try {
            c = downloader.query(query);
            if (c != null) {
                if (c.moveToFirst()) {
                    DownloadInfo info = new DownloadInfo();
                    info.status = c.getInt(c.getColumnIndex("status"));
                    if (Downloads.isStatusSuccess(info.status)) {
                        String path = c.getString(c.getColumnIndex("_data"));
                        if (isExistingFile(path)) {
                            info.localPath = path;
                        }
                    }
                    return info;
                }
            }
        } finally {
            if (c != null) {
                try {
                    c.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    private boolean isExistingFile(String filename) {
        if (filename != null) {
            File file = new File(filename);
            if (file.exists() && file.isFile()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Clears earlier source-3 entries first, then tags the new request with source 3, so at most
     * the newest such download stays in the provider. The returned id is saved under the MD5 of
     * the URL for later lookups.
     */
    private void enqueueDownload(String url, String mineType) {
        removeFinishedApkDownloads();
        Request request = new Request(Uri.parse(url));
        request.setPackageName(YeemiaoApp.getInstance().getAppComponent().getPackageName());
        request.setTitle(String.format("%s更新包", YeemiaoApp.getInstance().getAppComponent().getAppName()));
        request.setDescription(mineType);
        request.setVisibleInDownloadsUi(true);
        request.setSource(3);
        request.setMimeType("application/vnd.android.package-archive");
        long downId = downloader.enqueue(request);
        downloadIdStore.putLong(StringUtils.md5(new String[]{url}), downId);
    }

    /**
     * Removes every provider row whose source is 3, whatever its status. Failures are logged and
     * do not stop the new enqueue.
     */
    private void removeFinishedApkDownloads() {
        Cursor c = null;
        try {
            c = YeemiaoApp.getInstance().getContentResolver().query(Downloads.CONTENT_URI, null, "(source=3)", null, null);
            if (c != null) {
                for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                    long id = c.getLong(c.getColumnIndex("_id"));
                    downloader.remove(id);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                try {
                    c.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static class DownloadInfo {
        private int status;
        private String localPath;
    }

    public interface UpdateCallback {
        void onUpdateAvailable(String version, String updateUrl, int isForceValue, String descriptionValue);
    }

    /**
     * The callback is cleared after it is first used or after an error, so one listener reports an
     * update at most once.
     */
    private static class CheckVersionResponseListener extends TypedApiCallback<ResultCheckVersion> {

        private UpdateCallback callback;
        private boolean showResult;

        CheckVersionResponseListener(UpdateCallback callback, boolean showResult) {
            this.callback = callback;
            this.showResult = showResult;
        }

        @Override
        public void onSuccess(ApiResponse<ResultCheckVersion> response) {
            ResultCheckVersion data = response.getData();
            YeemiaoApp app = YeemiaoApp.getInstance();
            boolean isUpdateAvailable = false;
            int versionCode = app.getAppComponent().getVersionCode();
            // An update exists only when the server's buildId is higher than the installed version
            // code. For example, installed 120 against buildId 125 counts as an update, but 125
            // against 125 does not. Null data counts as no update.
            if (data != null && versionCode < data.buildId) {
                isUpdateAvailable = true;
            }
            if (isUpdateAvailable) {
                UpdateCallback c = callback;
                if (c != null) {
                    c.onUpdateAvailable(data.versionName, data.appUrl, data.isForce, data.introduce);
                    callback = null;
                }
            } else {
                if (showResult) {
                    ToastUtils.show(R.string.is_new_version);
                }
            }
        }

        @Override
        public void onError(ApiException error) {
            callback = null;
            // Errors are passed to the base handler only when showResult is set. A silent check
            // drops them.
            if (showResult) {
                super.onError(error);
            }
        }
    }

}
