/*
 * Base RecyclerView adapter backed by a List. It updates the list and calls the matching
 * notifyItem method, so only the changed row is redrawn.
 */
package com.evrodor.yeemiao.ui.adapter;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class RecyclerViewAdapter<E extends RecyclerView.ViewHolder, T> extends RecyclerView.Adapter<E> {

    /**
     * This defaults to an empty list. The constructor stores the caller's list itself when it is
     * non-null, so both sides share changes to it.
     */
    protected List<T> dataSource = new ArrayList<>();

    public RecyclerViewAdapter(List<T> data) {
        if(data != null) {
            this.dataSource = data;
        }
    }
    public void remove(int index) {
        // This only notifies the view; the item must already have been taken out of dataSource.
        notifyItemRemoved(index);
    }

    public void remove(T remove) {
        if(dataSource != null) {
            // The index is read before removal because notifyItemRemoved needs the item's old
            // position; remove(Object) drops the first equal element, the same one indexOf found.
            int i = dataSource.indexOf(remove);
            if (i != -1) {
                dataSource.remove(remove);
                notifyItemRemoved(i);
            }
        }
    }


    public void add(T add, int position) {
        if(dataSource != null) {
            dataSource.add(position, add);
            notifyItemInserted(position);
        }
    }

    public int indexOf(T t) {
        return dataSource != null ? dataSource.indexOf(t) : -1;
    }

    public List<T> getDataSource() {
        return dataSource;
    }

    @Override
    public int getItemCount() {
        return dataSource == null ? 0 : dataSource.size();
    }
}
