/*
 * Shows one web page inside a RecyclerView, and since the adapter reports a single item, only the
 * first URL of its list is loaded. The view holder finds the web view together with its empty view
 * and progress bar. onCreateViewHolder keeps that web view in a field for getWebView and attaches
 * the listener, and onBindViewHolder loads the URL. setListener must be called before the holder
 * is created, because the listener is only attached there.
 */
package com.evrodor.module.paper.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.common.adapter.BaseRecyclerAdapter;
import com.evrodor.common.widget.EmptyView;
import com.evrodor.module.base.widget.jsbridge.MWebView;
import com.evrodor.module.base.widget.jsbridge.WebCaptureAdapter;
import com.evrodor.yeemiao.R;

import java.util.HashMap;
import java.util.List;

public class HtmlPageAdapter extends BaseRecyclerAdapter<RecyclerView.ViewHolder, String> {

    /**
     * Holds the web view of the most recently created holder and is null until RecyclerView
     * creates one.
     */
    private MWebView webView;
    private WebCaptureAdapter listener;

    HtmlPageAdapter(List<String> datas) {
        super(datas);
    }

    MWebView getWebView() {
        return webView;
    }

    void setListener(WebCaptureAdapter listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        HtmlViewHolder holder = new HtmlViewHolder(inflate(R.layout.qw, parent));
        this.webView = holder.webView;
        this.webView.getSettings().setUseWideViewPort(false);
        this.webView.getSettings().setLoadWithOverviewMode(false); // 不适应屏幕
        // A listener set after this point is never attached to this web view.
        webView.addWebEventListener(listener);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HtmlViewHolder) {
            String url = getItem(position);
            ((HtmlViewHolder)holder).webView.loadUrl(url, new HashMap<>());
        }
    }

    @Override
    public int getItemCount() {
        // Fixed at one whatever the list size, so items after the first are never shown.
        return 1;
    }

    private class HtmlViewHolder extends RecyclerView.ViewHolder {

        MWebView webView;

        HtmlViewHolder(View itemView) {
            super(itemView);
            webView = (MWebView) itemView.findViewById(R.id.ap8);
            EmptyView emptyView = (EmptyView) itemView.findViewById(R.id.mt);
            ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.a54);
            webView.setEmptyView(emptyView);
            webView.setProgressBar(progressBar);
        }
    }
}
