/*
 * Page lifecycle callbacks, each receiving the MWebView that raised the event.
 */
package com.evrodor.module.base.widget.jsbridge;

public interface WebViewListener {

    void onPageStart(MWebView webView);

    void onPageFinish(MWebView webView);

    void onProgress(MWebView mWebView);

    void onError(MWebView mWebView);

}
