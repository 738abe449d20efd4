/*
 * Handles downloads started from a WebView. A URL ending in .apk is queued with the app's download
 * manager into the app's download directory. Any other URL, or an .apk whose queuing throws, is
 * handed to the system as an ACTION_VIEW intent. Every failure is caught and printed, so nothing
 * propagates out of the WebView callback.
 */
package com.evrodor.module.base.widget.jsbridge;

import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;
import android.webkit.WebView;

import com.download.DownloadManager;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.module.base.YeemiaoApp;
import com.evrodor.yeemiao.R;

class UrlDownloadListener implements DownloadListener {

    private WebView webView;

    UrlDownloadListener(WebView webView) {
        this.webView = webView;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // This is a plain suffix match on the whole URL, so a link such as a.apk?v=2 takes the
        // intent path instead.
        if (url.endsWith(".apk")) {
            try {
                DownloadManager downloadManager = new DownloadManager(YeemiaoApp.getInstance().getContentResolver(), YeemiaoApp.getInstance().getAppComponent().getPackageName());
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                request.setDestinationDir(YeemiaoApp.getInstance().getAppComponent().getDownloadDir());
                request.setTitle(url.substring(url.lastIndexOf("/") + 1));
                request.setDescription(url.substring(url.lastIndexOf("/")));
                request.setVisibleInDownloadsUi(true);
                request.setNotificationVisibility(0);
                request.setMimeType("application/vnd.android.package-archive");
                downloadManager.enqueue(request);
                ToastUtils.showToast(R.string.p7);
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    Uri uri = Uri.parse(url);
                    // Starting an activity from a non-Activity context without a new-task flag
                    // throws, and so does having no app that matches. Both are caught below.
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    webView.getContext().startActivity(intent);
                } catch (Exception exc) {
                    exc.printStackTrace();
                }
            }
        } else {
            try {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                webView.getContext().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
