/*
 * Backs a RecyclerView with one mutable list and pairs every list change with the matching notify
 * call, so subclasses only create and bind view holders. Rows map one-to-one to list positions.
 */
package com.evrodor.common.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list of items; the rows are the list's items.
 */
public abstract class BaseRecyclerAdapter<VH extends RecyclerView.ViewHolder, T> extends RecyclerView.Adapter<VH> {

    /**
     * The list passed to the constructor is used directly, not copied, so outside edits to it show
     * in the adapter only after a notify call.
     */
    protected List<T> items;

    public BaseRecyclerAdapter() {
        this(null);
    }

    /**
     * The given list is kept as the adapter's list (null starts an empty one).
     */
    public BaseRecyclerAdapter(List<T> items) {
        this.items = items != null ? items : new ArrayList<T>();
    }

    protected View inflate(int layoutId, ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /** The item at position; null past the data (the two-column grids bind empty slots). */
    public T getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    public List<T> getItems() {
        return items;
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public void setItems(List<T> data) {
        // Passing the adapter's own list would otherwise clear it before addAll and leave it
        // empty; with this guard the same list is kept and only refreshed.
        if (data != items) {
            items.clear();
            if (data != null) {
                items.addAll(data);
            }
        }
        notifyDataSetChanged();
    }

    public <D extends T> void addItems(List<D> data) {
        if (data != null && data.size() > 0) {
            // The old size is the first new position: with 3 items and 2 added, rows 3 and 4 are
            // reported as inserted.
            int start = items.size();
            items.addAll(data);
            notifyItemRangeInserted(start, data.size());
        }
    }

    /**
     * Appends one item and returns its position.
     */
    public int addItem(T data) {
        items.add(data);
        int position = items.size() - 1;
        notifyItemInserted(position);
        return position;
    }

    public void insertItem(int position, T data) {
        // A position outside the list makes the List call throw before any notify is sent.
        items.add(position, data);
        notifyItemInserted(position);
    }

    public void removeItem(int position) {
        items.remove(position);
        notifyItemRemoved(position);
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }
}
