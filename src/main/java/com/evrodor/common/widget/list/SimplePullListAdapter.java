package com.evrodor.common.widget.list;

import android.app.Activity;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.module.base.analytics.UrlBuilder;

/**
 * A pull-to-refresh list with no header view and no load-more.
 */
public abstract class SimplePullListAdapter<E extends RecyclerView.ViewHolder, T> extends PullRefreshListAdapter<RecyclerView.ViewHolder, Object, E, T> {

    private UrlBuilder urlBuilder;

    public SimplePullListAdapter() {
    }

    public SimplePullListAdapter(Activity activity, PtrLazyListView listView) {
        super(activity, listView);
    }

    /**
     * The page path of the activity that shows this list; rows open links and send events under it.
     */
    public void setTitleHelper(UrlBuilder titleHelper) {
        this.urlBuilder = titleHelper;
    }

    /**
     * The page path of the fragment that shows this list.
     */
    public void setPageInfo(UrlBuilder pageInfo) {
        this.urlBuilder = pageInfo;
    }

    public UrlBuilder getUrlBuilder() {
        return urlBuilder;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public void bindHeader(RecyclerView.ViewHolder hv, Object header) {

    }

    @Override
    public boolean isLoadMoreEnabled() {
        return false;
    }
}
