/*
 * Adapter whose cells are vertical LinearLayouts holding two item views, where for each cell
 * position the subclass names the data index shown on top and the one below. The cell count is the
 * fixed column count while the data fits within two items per column, and otherwise half the data
 * rounded up.
 */
package com.evrodor.module.base.widget.autorow;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * 每一项上下显示两个数据
 */
public abstract class DoubleColumnAdapter<T, V extends AutoWrapItemView> extends AutoWrapItemAdapter<DoubleColumnAdapter.DoubleHolder, T, V> {

    private int columnCount;

    /**
     * Number of items stacked in one cell.
     */
    private int spanFactor = 2;

    public DoubleColumnAdapter(int columnCount, List<T> list) {
        super(list);
        this.columnCount = columnCount;
    }

    @Override
    public DoubleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout contentItem = new LinearLayout(parent.getContext());
        contentItem.setOrientation(LinearLayout.VERTICAL);
        V first = createItemView(contentItem);
        contentItem.addView(first);
        V second = createItemView(contentItem);
        contentItem.addView(second);
        return new DoubleHolder(contentItem, first, second);
    }

    public abstract int getFirstIndex(int position);

    public abstract int getSecondIndex(int position);

    @Override
    public void onBindViewHolder(DoubleHolder holder, int position) {
        int firstIndex = getFirstIndex(position);
        int secondIndex = getSecondIndex(position);
        // The holder stores the base item view type, so these casts are unchecked. Both views come
        // from createItemView.
        bindItem((V) holder.first, getItem(firstIndex));
        bindItem((V) holder.second, getItem(secondIndex));
    }

    @Override
    public int getItemCount() {

        int columnCount = getColumnCount();

        int dataCount = items != null ? items.size() : 0;
        // Example with 4 columns: 7 items give 4 cells, and 11 items give 11 / 2 + 1 = 6 cells,
        // with the odd last item getting its own cell.
        if (dataCount <= spanFactor * columnCount) {
            return columnCount;
        }

        int remainder = dataCount % 2;

        return dataCount / 2 + remainder;
    }

    protected int getColumnCount() {
        return columnCount;
    }

    public static class DoubleHolder extends RecyclerView.ViewHolder {
        public AutoWrapItemView first, second;

        DoubleHolder(View itemView, AutoWrapItemView first, AutoWrapItemView second) {
            super(itemView);
            this.first = first;
            this.second = second;
        }
    }
}
