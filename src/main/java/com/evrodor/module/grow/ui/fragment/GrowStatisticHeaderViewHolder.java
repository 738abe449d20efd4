/*
 * Wraps a header whose root view is itself the statistics chart view.
 */
package com.evrodor.module.grow.ui.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 功能: 头部图表View持有类;
 */
class GrowStatisticHeaderViewHolder extends RecyclerView.ViewHolder {

    GrowHomeStatisticHeaderChartView chartView;

    GrowStatisticHeaderViewHolder(View view) {
        super(view);
        // The cast throws if the holder is given any view other than this chart type.
        this.chartView = (GrowHomeStatisticHeaderChartView) view;
    }
}
