/*
 * Shows a web page full screen. start puts the URL and title into the intent, and onCreate builds
 * a WebView in code, configures it, sets the title and loads that URL.
 */
package com.evrodor.module.payment.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evrodor.module.base.api.ApiSigner;
import com.evrodor.module.base.ui.ActionBarActivity;

public class InsuranceDetailWebActivity extends ActionBarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        configureWebView(webView);
        // Both extras come from start; the URL is loaded after configuration, so the settings and
        // user agent apply to the first request.
        String s=getIntent().getStringExtra("url");

        setTitle(getIntent().getStringExtra("title"));
        webView.loadUrl(s);
    }
    private void configureWebView(WebView webView){
        webView.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
        // Turns on JavaScript, wide viewport with overview zoom, DOM storage, database and app
        // cache, and keeps file access and password saving off.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setUseWideViewPort(true); //设置 viewport 属性生效，使之适配屏幕大小
        webView.getSettings().setLoadWithOverviewMode(true);//设置页面自己缩放适配屏幕大小
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setBlockNetworkImage(false);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        // 对于Android5.0系统需要设置允许http/https混合模式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an HTTPS page load some HTTP content; the setting exists
            // only from API 21.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // Removes these three named objects from the page's JavaScript bridge.
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        String ua = webView.getSettings().getUserAgentString();
        // The user agent becomes the default string, then a semicolon, then ApiSigner's agent.
        webView.getSettings().setUserAgentString(ua + ";" + ApiSigner.getUserAgent());
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    public static  void start(Context context,String url,String title){
        Intent intent=new Intent(context,InsuranceDetailWebActivity.class);
        intent.putExtra("url",url);
        intent.putExtra("title",title);
        context.startActivity(intent);
    }

}
