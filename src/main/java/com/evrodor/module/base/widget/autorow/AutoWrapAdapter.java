/*
 * Holds the data list and the abstract hooks that a wrapping list view uses to create and bind
 * item views and to choose its layout. Observers are RecyclerView.AdapterDataObserver instances
 * kept in a private observable, and notifyDataChanged calls onChanged on each registered one.
 */
package com.evrodor.module.base.widget.autorow;

import android.database.Observable;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class AutoWrapAdapter<T, V extends AutoWrapItemView> {

    private List<T> data;

    private final DataObservable observable = new DataObservable();

    public AutoWrapAdapter(List<T> data) {
        this.data = data;
    }

    public List<T> getData() {
        return data;
    }

    public int getDataCount() {
        return data == null ? 0 : data.size();
    }

    public void registerDataObserver(RecyclerView.AdapterDataObserver observer) {
        observable.registerObserver(observer);
    }

    public void unregisterDataObserver(RecyclerView.AdapterDataObserver observer) {
        observable.unregisterObserver(observer);
    }

    public abstract V createItemView(ViewGroup parent);

    public abstract void bindItem(V item, T data);

    public abstract int getColumnCount();

    public abstract int getDoubleRowThreshold();

    public abstract int getFirstIndex(int position);

    public abstract int getSecondIndex(int position);

    /**
     * The default of -1 means no fixed height. The view writes a height only when this value is
     * above 0, and doubles it when cells hold two items.
     */
    public int getFixedHeight() {
        return -1;
    }


    public final void notifyDataChanged() {
        observable.notifyChanged();
    }


    static class DataObservable extends Observable<RecyclerView.AdapterDataObserver> {

        public boolean hasObservers() {
            return !mObservers.isEmpty();
        }

        public void notifyChanged() {
            // Walking from the end lets an observer unregister itself inside onChanged without the
            // next index being skipped.
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onChanged();
            }
        }

    }

}
