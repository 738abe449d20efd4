/*
 * Abstract list adapter for report rows: every row is inflated from one layout into a
 * ReportViewHolder, which looks up the content, image grid, title, time and action views once, and
 * subclasses fill those fields. Pictures go through bindImages or bindImageGrid. Page loading is
 * left to the parent adapter, with an analytics event added for clearing loads.
 */
package com.evrodor.module.user.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.common.widget.list.SimplePullListAdapter;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.widget.ContentTextView;
import com.evrodor.module.base.widget.GridImageView;
import com.evrodor.yeemiao.R;

import java.util.List;

/**
 * 描述:我的举报
 */
public abstract class ReportListAdapter<T> extends SimplePullListAdapter {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        return createReportViewHolder(parent, i);
    }

    @Override
    public void loadPage(boolean clear) {
        super.loadPage(clear);
        // Only a load with clear set logs the event; loads that keep existing items log nothing.
        if (clear) {
            Analytics.onEvent("mine_report_load_c");
        }
    }

    public ReportViewHolder createReportViewHolder(ViewGroup parent, int i) {
        View itemView = inflate(R.layout.l0, parent);
        return new ReportViewHolder(itemView);
    }

    protected void bindImages(ReportViewHolder holder, List<String> imageList) {
        // A null list stays null so that the grid ends up hidden; any other list is copied into an
        // array for the grid.
        String[] images = imageList == null ? null : imageList.toArray(new String[imageList.size()]);
        bindImageGrid(holder, images);
    }

    protected void bindImageGrid(ReportViewHolder holder, String[] images) {
        // Both null and zero-length arrays set the grid to GONE, so it takes no layout space; for
        // example, an array of two URLs shows the grid with those two.
        if (images != null && images.length > 0) {
            holder.imageGrid.setVisibility(View.VISIBLE);
            holder.imageGrid.setDateSource(images);
        } else {
            holder.imageGrid.setVisibility(View.GONE);
        }
    }

    public static class ReportViewHolder extends RecyclerView.ViewHolder {
        public ContentTextView contentView;
        public GridImageView imageGrid;
        public TextView titleView;
        public TextView timeView;
        public TextView actionView;

        ReportViewHolder(View itemView) {
            super(itemView);
            contentView = itemView.findViewById(com.umeng.R.id.message);
            imageGrid = itemView.findViewById(R.id.sy);
            titleView = itemView.findViewById(R.id.ko);
            timeView = itemView.findViewById(R.id.j3);
            actionView = itemView.findViewById(R.id.a4p);
        }
    }
}
