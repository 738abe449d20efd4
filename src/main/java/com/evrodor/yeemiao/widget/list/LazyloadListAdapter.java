/*
 * Base adapter for paged lists shown in a LazyLoadListView: it binds itself to the view in its
 * constructors, asks an OnLazyLoadPagerListener for each page, and appends the pages handed back.
 * Results arrive through fillLocalData for cached rows, fillLazyData for network rows and
 * onLazyDataError for failures. Each of these updates the footer on the list view and, when one
 * was given, the EmptyView. The flags isLoadOver, lazyEnable and isComplete are shared with the
 * list view, which reads them to decide whether scrolling may start another load.
 */
package com.evrodor.yeemiao.widget.list;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.widget.EmptyView;

import java.util.List;

/**
 * 带滚底自动加载效果的列表适配器
 * 
 */
public abstract class LazyloadListAdapter<T> extends
		ListAdapter<T> implements LazyLoadListView.OnLazyLoadListener {
	/**
	 * True from the moment doLazyLoad asks for a page until data or an error arrives; while set,
	 * the footer's loading state does not call doLazyLoad again.
	 */
	protected boolean isLoadOver = false;
	protected boolean lazyEnable = true;
	protected boolean isComplete = false;
	/**
	 * Set while the rows come from the local cache; page is not advanced for them and the next
	 * network fill clears them first.
	 */
	protected boolean isLocalData = false;
	protected int page = 1;
	protected int pageSize = 20;
	protected boolean morePage = true;
	protected LazyLoadListView listView;
	private OnLazyLoadPagerListener listener;
	protected EmptyView emptyView;
	public static final int START_PAGE = 1;

	public LazyloadListAdapter(Activity context, LazyLoadListView lazyListView) {
		super(context);
		this.listView = lazyListView;
		this.listView.setOnLazyLoadListener(this);
		this.listView.setAdapter(this);
	}

	/**
	 * 在列表没有数据时,提示状态会显示在EmptyView上
	 * 
	 */
	public LazyloadListAdapter(Activity context, LazyLoadListView lazyListView,
			EmptyView emptyView) {
		super(context);
		this.emptyView = emptyView;
		this.listView = lazyListView;
		if (this.emptyView != null) {
			this.listView.setEmptyView(this.emptyView);
			// The EmptyView's refresh button retries by running the same page request that
			// scrolling runs.
			this.emptyView.setOnRefreshClick(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					doLazyLoad();
				}
			});
		}
		this.listView.setOnLazyLoadListener(this);
		this.listView.setAdapter(this);

	}

	public void setOnLazyPagerListener(OnLazyLoadPagerListener l) {
		this.listener = l;
	}

	public void setPageSize(int value) {
		this.pageSize = value;
	}

	public int getPageSize() {
		return this.pageSize;
	}

	public abstract View getView(int position, View convertView, ViewGroup parent);

	public abstract static class OnLazyLoadPagerListener {
		public void onLocal() {
		};

		public abstract void onLazy(int page, int pageSize);
	}

	@Override
	public void doLazyLoad() {
		// Without a pager listener there is nothing to load from, so lazy loading is switched off
		// and the footer hidden; with one, a page size of zero or less becomes 10 before the
		// request.
		if (listener != null) {
			isLoadOver = true;
			if (emptyView != null) {
				emptyView.setLoadingStatus();
			}
			if (pageSize <= 0) {
				pageSize = 10;
			}
			listener.onLazy(page, pageSize);
		} else {
			lazyEnable = false;
			listView.setCanLazyLoadUI(false);
		}
	}

	/**
	 * 初始化数据并重新加载
	 */
	public void resetAndLoad() {
		// onLocal runs after the reset and before the network request, so the listener can call
		// fillLocalData with cached rows first.
		reset();
		if (listener != null) {
			listener.onLocal();
		}
		doLazyLoad();
	}

	/**
	 * 重置成初始状态
	 */
	public void reset() {
		lazyEnable = true;
		isComplete = false;
		isLoadOver = false;
		morePage = false;
		page = START_PAGE;
		dataSource.clear();
		notifyDataSetChanged(); // 通知更新
	}

	/**
	 * 填充本地缓存资料
	 * 
	 * @param dataList
	 */
	public void fillLocalData(List<T> dataList) {
		// A null or empty list leaves isLocalData unchanged and adds nothing.
		if (dataList != null && dataList.size() > 0) {
			isLocalData = true;
			fillData(dataList);
		}
	}

	/**
	 * 填充网络数据
	 * 
	 * @param dataList
	 */
	public void fillLazyData(List<T> dataList) {
		// Clearing isLoadOver first lets the next scroll to the bottom request another page.
		isLoadOver = false;
		if (isLocalData) {
			isLocalData = false;
			dataSource.clear(); // 先删除所有旧资料
		}
		fillData(dataList);
		if (getCount() == 0) {
			// An icon id of -1 means no icon, so only the text is passed.
			if (getEmptyHintIcon() != -1) {
				setEmptyStatus(getEmptyHintText(), getEmptyHintIcon());
			} else {
				setEmptyStatus(getEmptyHintText());
			}
			listView.hideFooter();
		}
	}

	protected void fillData(List<T> dataList) {
		// page advances on every network fill, even an empty one, so the next request asks for
		// the following page.
		if (!isLocalData) {
			page++;
		}
		// The footer is hidden before the more-pages check, so an end-of-data result then moves it
		// to the complete state.
		listView.setLoadResultUI(true);
		if (dataList != null && dataList.size() > 0) {
			dataSource.addAll(dataList);
		}
		// Example with pageSize 20: a page of 20 rows keeps paging on, while 7 rows or null marks
		// the list complete and stops lazy loading; a full page arriving after completion turns
		// lazy loading back on.
		morePage = hasMorePage(dataList);
		if (!morePage) {
			listView.setLoadResultCompleteUI();
			listView.setCanLazyLoadUI(false);
			lazyEnable = false;
			isComplete = true;
		} else if (isComplete) {
			listView.setCanLazyLoadUI(true);
			lazyEnable = true;
			isComplete = false;
		}
		notifyDataSetChanged(); // 通知更新
	}

	/**
	 * 加载数据出错时回调
	 */
	public void onLazyDataError() {
		// With no rows the error shows on the EmptyView and the footer is hidden; otherwise the
		// footer shows its error text below the existing rows.
		isLoadOver = false;
		if (getCount() == 0) {
			setNetErrorStatus();
			listView.hideFooter();
		} else {
			listView.setLoadResultUI(false);
		}
	}

	/**
	 * 空提示语
	 * 
	 * @return
	 */
	protected int getEmptyHintText() {
		return R.string.no_data;
	}

	/**
	 * 空提示icon
	 * 
	 * @return
	 */
	protected int getEmptyHintIcon() {
		return -1;
	}

	/**
	 * 是否还有後续分页
	 * 
	 * @param dataList
	 * @return
	 */
	protected boolean hasMorePage(List<T> dataList) {
		return dataList != null && dataList.size() >= pageSize;
	}

	/**
	 * This and the other status setters below do nothing when the adapter was built without an
	 * EmptyView.
	 */
	public void setLoadingStatus() {
		if (emptyView != null) {
			emptyView.setLoadingStatus();
		}
	}

	public void setLoadingStatus(String text) {
		if (emptyView != null) {
			emptyView.setLoadingStatus(text);
		}
	}

	public void setLoadingStatus(int text) {
		if (emptyView != null) {
			emptyView.setLoadingStatus(text);
		}
	}

	protected void setEmptyStatus(int textRestId, int textResDra) {
		if (emptyView != null) {
			emptyView.setEmptyStatus(textRestId, textResDra);
		}
	}

	public void setEmptyStatus(int text) {
		if (emptyView != null) {
			emptyView.setEmptyStatus(text);
		}
	}

	protected void setNetErrorStatus() {
		if (emptyView != null) {
			emptyView.setNetErrorStatus();
		}
	}

}
