/*
 * Shows one web page, passed as the "url" extra, in a WebView under a fixed title. launch builds
 * that intent and starts the activity. MyWebViewClient hides the EmptyView placeholder once a page
 * finishes cleanly, and shows a failure message when loading reports an error.
 */
package com.evrodor.yeemiao.activity;

import com.evrodor.module.base.ui.ActionBarActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evrodor.yeemiao.R;
import com.evrodor.common.widget.EmptyView;

public class SimpleWebActivity extends ActionBarActivity {

    private String mUrl;

    private EmptyView emptyView;
    private WebView webView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUrl = getIntent().getStringExtra("url");
        // With no url there is nothing to show, so the activity closes before inflating its
        // layout; the return keeps the view setup from running.
        if (mUrl == null) {
            finish();
            return;
        }
        setContentView(R.layout.web_layout);
        setTitle("相关文章");
        webView = (WebView) findViewById(R.id.web_view);
        emptyView = (EmptyView) findViewById(R.id.empty_view);

        webView.loadUrl(mUrl);
        webView.setWebViewClient(new MyWebViewClient());

    }

    private class MyWebViewClient extends WebViewClient {

        /**
         * Reset at each page start and set by onReceivedError, so a finish event hides the
         * placeholder only for a load with no error in between.
         */
        private boolean mLoadFailed;

        @Override
        public void onPageStarted(final WebView view, final String url, final android.graphics.Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            mLoadFailed = false;
        }

        @Override
        public void onPageFinished(final WebView view, final String url) {
            super.onPageFinished(view, url);
            if (!mLoadFailed) {
                emptyView.hide();
            }
            view.getTitle();

        }

        @Override
        public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
            mLoadFailed = true;
            emptyView.setEmptyStatus("加载失败");
        }
    }

    public static void launch(final Context context, final String url) {
        final Intent intent = new Intent(context, SimpleWebActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }
}
