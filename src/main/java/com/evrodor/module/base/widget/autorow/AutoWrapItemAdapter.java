/*
 * Base for the inner adapters of the wrapping view, adding abstract hooks that create an item view
 * for a parent and bind one data item to it.
 */
package com.evrodor.module.base.widget.autorow;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.common.adapter.BaseRecyclerAdapter;

import java.util.List;

public abstract class AutoWrapItemAdapter<E extends RecyclerView.ViewHolder, T, V extends AutoWrapItemView> extends BaseRecyclerAdapter<E, T> {
    public AutoWrapItemAdapter(List<T> list) {
        super(list);
    }

    public abstract V createItemView(ViewGroup parent);

    public abstract void bindItem(V item, T data);
}
