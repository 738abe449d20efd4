/*
 * Chooses its layout manager, height and inner adapter from an AutoWrapAdapter's data count when
 * that adapter is set. Above the adapter's double-row threshold it lists cells horizontally, each
 * cell stacking two items. Otherwise each cell holds one item: in a grid with one span per item
 * when the items fit in the column count, or in a horizontal list when they do not. Both inner
 * adapters pass view creation and binding back to the outer adapter. Change notifications from the
 * outer adapter reach a private observer that forwards them to the inner adapter. The layout
 * choice is made only in setAutoWrapListAdapter, so crossing the threshold later needs that call
 * again.
 */
package com.evrodor.module.base.widget.autorow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 当数据量少时单行显示，否则横向按照2行进行排列
 */
public class AutoWrapRecycleView extends RecyclerView {

    private AutoWrapAdapter<?, ?> autoWrapAdapter;

    private AutoWrapDataObserver dataObserver = new AutoWrapDataObserver();

    public AutoWrapRecycleView(Context context) {
        super(context);
    }

    public AutoWrapRecycleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoWrapRecycleView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public <T, V extends AutoWrapItemView> void setAutoWrapListAdapter(AutoWrapAdapter<T, V> adapter) {
        // Unregistering the previous adapter stops its change notifications from reaching this
        // view after the switch.
        if (autoWrapAdapter != null) {
            autoWrapAdapter.unregisterDataObserver(dataObserver);
        }
        autoWrapAdapter = adapter;
        adapter.registerDataObserver(dataObserver);

        int fixedHeight = adapter.getFixedHeight();
        // The layout params are written directly when a fixed height is given, so the view must
        // already have them by then.
        ViewGroup.LayoutParams layoutParams = getLayoutParams();

        AutoWrapItemAdapter itemAdapter;
        int dataCount = adapter.getDataCount();
        // Example with threshold 6 and column count 4: 7 items give two-item cells in a horizontal
        // list, 3 items give a 3-span grid, and 5 items give a horizontal list of single-item
        // cells.
        if (dataCount > adapter.getDoubleRowThreshold()) {
            if (fixedHeight > 0) {
                layoutParams.height = fixedHeight * 2;
            }
            setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
            itemAdapter = new DoubleColumnAdapter<T, V>(adapter.getColumnCount(), adapter.getData()) {
                @Override
                public V createItemView(ViewGroup parent) {
                    return adapter.createItemView(parent);
                }

                @Override
                public void bindItem(V item, T data) {
                    adapter.bindItem(item, data);
                }

                @Override
                public int getFirstIndex(int position) {
                    return adapter.getFirstIndex(position);
                }

                @Override
                public int getSecondIndex(int position) {
                    return adapter.getSecondIndex(position);
                }
            };
        } else {
            if (dataCount <= adapter.getColumnCount()) {
                // Math.max keeps the span count at least 1 when the list is empty, since
                // GridLayoutManager rejects a span count below 1.
                setLayoutManager(new GridLayoutManager(getContext(), Math.max(dataCount, 1)));
            } else {
                setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
            }

            itemAdapter = new SingleColumnAdapter<T, V>(adapter.getData()) {
                @Override
                public V createItemView(ViewGroup parent) {
                    return adapter.createItemView(parent);
                }

                @Override
                public void bindItem(V item, T data) {
                    adapter.bindItem(item, data);
                }
            };

            if (fixedHeight > 0) {
                layoutParams.height = fixedHeight;
            }
        }
        setAdapter(itemAdapter);
    }

    private class AutoWrapDataObserver extends AdapterDataObserver {
        @Override
        public void onChanged() {
            // getAdapter() is the inner adapter last set by setAutoWrapListAdapter, so
            // notifications go unchanged to the current mode's adapter.
            getAdapter().notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            getAdapter().notifyItemRangeChanged(positionStart, itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            getAdapter().notifyItemRangeChanged(positionStart, itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            getAdapter().notifyItemRangeInserted(positionStart, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            getAdapter().notifyItemRangeRemoved(positionStart, itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            getAdapter().notifyItemMoved(fromPosition, toPosition);
        }
    }
}
