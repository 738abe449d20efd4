/*
 * Downloads an APK over HTTP with OkHttp, writes it into the cache's apk directory under the MD5
 * of its URL, and starts installation only when the archive has this app's package name and a
 * higher version code. One boolean guards the whole instance, so at most one download runs per
 * ApkDownloader, whatever the URL. The flag is set before the call is enqueued and cleared in
 * either OkHttp callback, and those callbacks run on OkHttp's background threads.
 */
package com.evrodor.module.base.model.config;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.download.DownloadUtils;
import com.evrodor.common.util.CacheDirUtils;
import com.evrodor.common.util.StringUtils;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.module.base.YeemiaoApp;

import com.evrodor.module.base.camera.Permissions;
import com.evrodor.yeemiao.R;

import okio.BufferedSink;
import okio.Okio;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class ApkDownloader implements Downloader {

    /**
     * True from the moment a request is enqueued until OkHttp reports a failure or a response; it
     * is shared between the caller's thread and the callback thread.
     */
    private boolean downloading;

    @Override
    public boolean isDownloading(String url) {
        // The url argument is not consulted; the answer covers any download started by this
        // instance.
        return downloading;
    }

    @Override
    public void startDownload(final String url, String desc) {
        // A second call while a request is in flight is dropped silently, with no toast.
        if (downloading) {
            return;
        }
        downloading = true;
        ToastUtils.showToast(R.string.p7);
        // A fresh client is built for each download, with a 15 second connect timeout and 25
        // second read and write timeouts.
        new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(25, TimeUnit.SECONDS)
                .readTimeout(25, TimeUnit.SECONDS)
                .build()
                .newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                downloading = false;
                ToastUtils.showToast("网络异常,下载失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Cleared before the body is read, so isDownloading already returns false while
                // the file is still being written.
                downloading = false;
                // Nothing is written unless the HTTP status is successful and the storage
                // permissions are granted; otherwise the response is dropped without any message.
                if (response.isSuccessful() && pub.devrel.easypermissions.EasyPermissions.hasPermissions(YeemiaoApp.getInstance(), Permissions.storagePermissions())) {
                    // Naming the file by URL hash means a repeat download of the same URL lands on
                    // the same file.
                    String fileName = StringUtils.md5(url);
                    File file = new File(CacheDirUtils.getCacheFile("apk"), fileName + ".apk");
                    BufferedSink sink = null;
                    try {
                        // Any previous file is deleted first, and missing parent directories are
                        // created before Okio opens the sink.
                        if (file.exists() && file.isFile()) {
                            file.delete();
                        }
                        if (!file.getParentFile().exists()) {
                            file.getParentFile().mkdirs();
                        }
                        sink = Okio.buffer(Okio.sink(file));
                        sink.writeAll(response.body().source());
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (sink != null) {
                            try {
                                sink.close();
                            } catch (IOException io) {
                                io.printStackTrace();
                            }
                        }
                    }
                    // Runs even when the write above threw, so the install step then depends on
                    // whether the archive can still be parsed.
                    try {
                        PackageInfo packageInfo = YeemiaoApp.getInstance().getPackageManager().getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
                        // Installs only an update of this same app: an installed version code of
                        // 120 against an archive code of 121 installs, while 121 against 121 does
                        // not.
                        if (packageInfo != null && YeemiaoApp.getInstance().getAppComponent().getPackageName().equals(packageInfo.packageName)
                                && YeemiaoApp.getInstance().getAppComponent().getVersionCode() < packageInfo.versionCode) {
                            DownloadUtils.installApk(YeemiaoApp.getInstance(), file);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
