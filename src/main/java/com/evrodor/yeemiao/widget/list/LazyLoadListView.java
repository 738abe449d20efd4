/*
 * Extends ListView with a footer row that starts loading the next page when the user scrolls to
 * the bottom. The view is its own scroll listener and passes each event on to any outside
 * listener. From the visible range it picks a loading, complete or hidden footer state. Entering
 * the loading state calls the registered OnLazyLoadListener, normally the paired
 * LazyloadListAdapter, whose flags lazyEnable, isComplete and isLoadOver are read here. The
 * adapter reports results back through setLoadResultUI, setLoadResultCompleteUI and hideFooter.
 */
package com.evrodor.yeemiao.widget.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrodor.yeemiao.R;

/**
 * 带滚底自动加载效果的列表视图
 * 
 */
public class LazyLoadListView extends ListView implements
		AbsListView.OnScrollListener {
	private View footerView;
	private View footerProgress;
	private TextView footerText;
	/**
	 * String resource ids for the footer text; setting any of them to -1 makes that state show
	 * empty text.
	 */
	private int loadingHint = R.string.lazy_refreshing;
	private int errorHint = R.string.lazy_refresh_fail;
	private int completeHint = R.string.lazy_refresh_complete;
	private LazyloadListAdapter<?> adapter;
	private OnScrollListener scrollListener;
	/**
	 * True when the previous onScroll call already saw the last item, so a load fires only on the
	 * scroll step that reaches the bottom and not on every later event there.
	 */
	private boolean isEnd = false;
	private OnLazyLoadListener lazyLoadListener;
	/**
	 * Current footer state; updateFooterStates ignores a request for the state already held, so
	 * each transition's work runs once.
	 */
	private int footerState = FOOTER_STATE_HIDE;
	private static final int FOOTER_STATE_LOADING = 0;
	private static final int FOOTER_STATE_COMPLETE = 1;
	private static final int FOOTER_STATE_ERROR = 2;
	private static final int FOOTER_STATE_HIDE = 3;

	public void setLoadingHint(int hint) {
		this.loadingHint = hint;
	}

	public void setCompleteHint(int hint) {
		this.completeHint = hint;
	}

	public void setErrorHint(int hint) {
		this.errorHint = hint;
	}

	public LazyLoadListView(Context context) {
		super(context);
		init(context, null, 0, 0);
	}

	public LazyLoadListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0, 0);
	}

	public LazyLoadListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		init(context, attrs, defStyle, 0);
	}

	public LazyLoadListView(Context context, AttributeSet attrs, int defStyle,
			int defStyleRes) {
		super(context, attrs);
		init(context, attrs, defStyle, defStyleRes);
	}

	private void init(Context context, AttributeSet attrs, int defStyle,
			int defStyleRes) {
		// The footer starts hidden and is added before any adapter is set, and the view registers
		// itself as the real scroll listener so onScroll always runs here.
		footerView = inflate(context, R.layout.lazy_list_footer, null);
		footerProgress = footerView
				.findViewById(R.id.lazy_list_foot_progressbar);
		footerText = (TextView) footerView.findViewById(R.id.lazy_list_foot_title);
		footerView.setVisibility(View.GONE);
		addFooterView(footerView);
		super.setOnScrollListener(this);
	}

	/**
	 * Use this overload rather than the base setAdapter: onScroll reads this.adapter and returns
	 * early while it is null.
	 */
	public void setAdapter(final LazyloadListAdapter<?> adapter) {
		super.setAdapter(adapter);
		this.adapter = adapter;
	}

	/**
	 * Stores the caller's listener instead of replacing the internal one; both scroll callbacks
	 * forward to it.
	 */
	public void setOnScrollListener(final OnScrollListener l) {
		this.scrollListener = l;
	}

	public void onScrollStateChanged(final AbsListView view, final int scroll) {
		if (this.scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scroll);
		}
	}

	public void hideFooter() {
		if (footerView != null) {
			updateFooterStates(FOOTER_STATE_HIDE);
		}
	}

	/**
	 * Only false has an effect, hiding the footer; true leaves the footer as it is.
	 */
	public void setCanLazyLoadUI(boolean canLoad) {
		if (!canLoad) {
			updateFooterStates(FOOTER_STATE_HIDE);
		}
	}

	public void setOnLazyLoadListener(OnLazyLoadListener l) {
		lazyLoadListener = l;
	}

	/**
	 * Success hides the footer, which also leaves the loading state so the next scroll to the
	 * bottom can enter it again; failure shows the error text.
	 */
	public void setLoadResultUI(boolean isLoadSuccess) {
		if (isLoadSuccess) {
			updateFooterStates(FOOTER_STATE_HIDE);
		} else {
			updateFooterStates(FOOTER_STATE_ERROR);
		}
	}

	public void setLoadResultCompleteUI() {
		updateFooterStates(FOOTER_STATE_COMPLETE);
	}

	public void onScroll(final AbsListView view, final int firstVisibleItem,
			final int visibleItemCount, final int totalItemCount) {
		if (this.scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
		// Example: firstVisibleItem 10, visibleItemCount 5, totalItemCount 15 gives end 15, so the
		// bottom is reached and, if isEnd was false, a load triggers; with first 0, visible 8,
		// total 8 everything fits on one screen, hidden becomes false and nothing triggers.
		if (this.adapter == null || this.adapter.getCount() == 0)
			return;
		final int first = firstVisibleItem;
		final int end = first + visibleItemCount;
		boolean endighlighted = false;
		if (end == totalItemCount) {
			endighlighted = true;
		}
		// 列表内容未超出一屏时不可滚动
		boolean hidden = true;
		if (first == 0 && endighlighted) {
			hidden = false;
		}

		boolean trigger = false;
		if (hidden && endighlighted) {
			if (this.isEnd == false) {
				trigger = true;
			}
		}

		// 触发加载
		if (trigger && adapter.lazyEnable) {
			updateFooterStates(FOOTER_STATE_LOADING);
		}// 触发加载结束UI
		else if (adapter.isComplete) {
			updateFooterStates(FOOTER_STATE_COMPLETE);
		}// 滚底UI->正常UI
		else if (!isEnd) {
			updateFooterStates(FOOTER_STATE_HIDE);
		}

		isEnd = endighlighted;
	}

	/**
	 * Sets the footer's visibility, spinner and text for the new state. Entering LOADING is the
	 * only place that starts a load, and it skips the call while the adapter's isLoadOver says a
	 * request is still pending.
	 */
	private void updateFooterStates(int state) {
		if (footerState == state) {
			return;
		}
		if (footerView == null)
			return;
		footerState = state;
		switch (state) {
		case FOOTER_STATE_LOADING:
			footerView.setVisibility(View.VISIBLE);
			footerProgress.setVisibility(View.VISIBLE);
			if (loadingHint != -1) {
				footerText.setText(loadingHint);
			} else {
				footerText.setText("");
			}
			if (lazyLoadListener != null && !adapter.isLoadOver) {
				lazyLoadListener.doLazyLoad();
			}
			break;
		case FOOTER_STATE_COMPLETE:
			footerView.setVisibility(View.VISIBLE);
			footerProgress.setVisibility(View.GONE);
			if (completeHint != -1) {
				footerText.setText(completeHint);
			} else {
				footerText.setText("");
			}
			break;
		case FOOTER_STATE_ERROR:
			// The error case changes only the spinner and text, leaving footer visibility as the
			// previous state set it.
			footerProgress.setVisibility(View.GONE);
			if (errorHint != -1) {
				footerText.setText(errorHint);
			} else {
				footerText.setText("");
			}
			break;
		case FOOTER_STATE_HIDE:
			footerView.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * Implemented by LazyloadListAdapter, which registers itself in its constructors.
	 */
	public interface OnLazyLoadListener {
		public void doLazyLoad();
	}
}
