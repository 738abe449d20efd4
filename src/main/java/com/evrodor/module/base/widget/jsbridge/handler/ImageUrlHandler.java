/*
 * Asks the user for a single image and returns its full url to page script. The dialog opens with
 * no source filter, the "url" datatype and limits of 1. Every outcome then calls the inherited
 * title callback, and only a successful upload passes a url.
 */
package com.evrodor.module.base.widget.jsbridge.handler;

import android.os.Handler;

import com.evrodor.module.base.widget.jsbridge.MWebView;

import java.util.List;

public class ImageUrlHandler extends ImagePickerHandler {

    public ImageUrlHandler(Handler handler, MWebView webView) {
        super(handler, webView);
    }

    @Override
    public boolean handle(String data, String callbackId) {
        if (callbackId == null) {
            // 需要回调,否则不响应
            return false;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                showSourceDialog(null, callbackId, "url", 1, 1);
            }
        });
        return true;
    }

    @Override
    protected void onUploadSuccess(String domain, List<String> imgs) {
        // Only the first image counts: domain "d/" with images ["a.png","b.png"] yields "d/a.png".
        // An empty or null list calls back with no argument, as failure and cancel do.
        if (imgs != null && imgs.size() > 0) {
            webView.callJs(title, domain + imgs.get(0));
        } else {
            webView.callJs(title);
        }
    }

    @Override
    protected void onUploadFailed(String msg) {
        webView.callJs(title);
    }

    @Override
    protected void onPickCancel() {
        webView.callJs(title);
    }
}
