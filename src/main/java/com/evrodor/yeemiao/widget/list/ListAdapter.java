/*
 * Generic BaseAdapter base that keeps its rows in a List and leaves row views to subclasses. Every
 * mutator edits dataSource and then calls notifyDataSetChanged so attached list views redraw.
 * getDataSource hands out the live list, so changes made through it are not announced.
 */
package com.evrodor.yeemiao.widget.list;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 列表适配器
 * 
 */
public abstract class ListAdapter<T> extends BaseAdapter {

	protected List<T> dataSource = new ArrayList<T>();
	protected LayoutInflater mInflater;

	protected Activity context;

	public abstract View getView(int position, View convertView, ViewGroup parent);

	public ListAdapter(Activity context) {
		this.context = context;
		if (this.context != null) {
			mInflater = LayoutInflater.from(context);
		}
	}

	/**
	 * A non-null list is kept by reference, not copied, so later clear and add calls change the
	 * caller's list too.
	 */
	public ListAdapter(Activity context, List<T> dataSource) {
		this.context = context;
		if (dataSource != null) {
			this.dataSource = dataSource;
		}
		if (this.context != null) {
			mInflater = LayoutInflater.from(context);
		}
	}

	@Override
	public int getCount() {
		return (dataSource != null ? dataSource.size() : 0);
	}

	@Override
	public T getItem(int position) {
		// Positions at or past the end give null instead of an exception.
		return (dataSource != null && dataSource.size() > position ? dataSource
				.get(position) : null);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids shift when rows are inserted or removed.
		return position;
	}

	public void setDataSource(List<T> list) {
		dataSource.clear();
		if (list != null) {
			dataSource.addAll(list);
		}
		notifyDataSetChanged(); // 通知更新
	}

	public List<T> getDataSource() {
		return dataSource;
	}

	/**
	 * Copies the array into a new list; the array must not be null, since its length is read
	 * first.
	 */
	public void setDataSource(T[] list) {
		List<T> listRef = new ArrayList<T>(list.length);
		for (T item : list) {
			listRef.add(item);
		}
		setDataSource(listRef); // 通知更新
	}

	public void addAll(Collection<T> list) {
		if (list != null) {
			dataSource.addAll(list);
			notifyDataSetChanged(); // 通知更新
		}
	}

	public void add(int position, T item) {
		dataSource.add(position, item);
		notifyDataSetChanged(); // 通知更新
	}

	public void add(T item) {
		dataSource.add(item);
		notifyDataSetChanged(); // 通知更新
	}

	public void remove(int index) {
		dataSource.remove(index);
		notifyDataSetChanged(); // 通知更新
	}

	public Object getItemAtPosition(int position) {
		return dataSource.get(position);
	}

	public void clear() {
		dataSource.clear();
		notifyDataSetChanged();
	}

	public Context getContext() {
		return context;
	}

	/**
	 * Needs mInflater, which exists only when the adapter was built with a non-null Activity.
	 */
	public View inflate(int layout) {
		return mInflater.inflate(layout, null);
	}
}
