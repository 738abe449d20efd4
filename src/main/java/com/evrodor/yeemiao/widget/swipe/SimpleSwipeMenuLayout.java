/*
 * Swipe container that uses its first child as content filling the full width and its second child
 * as a menu laid out just past the right edge. Opening animates scrollX to the menu's width so the
 * menu slides into view, and closing animates it back to zero. A Scroller drives the 350 ms
 * animation: the open and close methods start it and invalidate, and computeScroll applies each
 * step. mIsOpen and the listener change when an animation starts, not when it ends.
 */
package com.evrodor.yeemiao.widget.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * 仿QQ未读消息列表项右滑出菜单效果控件
 * 
 * 
 */
public class SimpleSwipeMenuLayout extends FrameLayout {

	private Scroller mScroller;
	private OnSwipeListener listener;

	public void setOnSwipeListener(OnSwipeListener listener) {
		this.listener = listener;
	}

	public interface OnSwipeListener {

		public void change(boolean isOpen);

	}

	public SimpleSwipeMenuLayout(Context context) {
		this(context, null);
	}

	public SimpleSwipeMenuLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SimpleSwipeMenuLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mScroller = new Scroller(getContext());
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			// Posting another invalidate keeps computeScroll running until the Scroller reports it
			// is finished.
			postInvalidate();
		}

	}

	// 切换打开或者关闭
	public void toggle() {
		if (mIsOpen) {
			smoothCloseMenu();
		} else {
			smoothOpenMenu();
		}
	}

	private boolean mIsOpen = false;

	// 平滑的关闭菜单
	public void smoothCloseMenu() {
		if (mIsOpen && getChildCount() >= 2) {
			// Stops any running animation so the new one starts from the current scroll position.
			mScroller.forceFinished(true);
			mIsOpen = false;
			mScroller.startScroll(getScrollX(), 0, -getScrollX(), 0, 350);
			if (listener != null) {
				listener.change(false);
			}
			postInvalidate();
		}
	}

	// 平滑的打开菜单
	public void smoothOpenMenu() {
		if (!mIsOpen && getChildCount() >= 2) {

			mScroller.forceFinished(true);
			View menuView = getMenuView();
			menuView.getMeasuredWidth();
			mIsOpen = true;
			// Distance left to the fully open position; for example, a 200 px menu at scrollX 50
			// gives dx 150.
			int dx = menuView.getMeasuredWidth() - getScrollX();
			mScroller.startScroll(getScrollX(), 0, dx, 0, 350);
			if (listener != null) {
				listener.change(true);
			}
			postInvalidate();
		}
	}

	public boolean isOpen() {
		return mIsOpen;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		View mContentView = getContentView();
		View mMenuView = getMenuView();
		if (mContentView != null) {
			mContentView.layout(0, 0, getMeasuredWidth(),
					mContentView.getMeasuredHeight());
		}
		if (mMenuView != null) {
			mMenuView.layout(getMeasuredWidth(), 0, getMeasuredWidth()
					+ mMenuView.getMeasuredWidth(), getMeasuredHeight());
		}
		// Clamps the scroll to the menu width if a relayout leaves it beyond the open position.
		if (mMenuView != null && Math.abs(getScrollX()) > mMenuView.getMeasuredWidth()) {
			scrollTo(mMenuView.getMeasuredWidth(), 0);
		}
	}

	private View mContentView;
	private View mMenuView;

	/**
	 * The first child found is cached, so later changes to the children are not picked up.
	 */
	private View getContentView() {
		if (mContentView == null && getChildCount() > 0) {
			mContentView = getChildAt(0);
		}
		return mContentView;
	}

	private View getMenuView() {
		if (mMenuView == null && getChildCount() > 1) {
			mMenuView = getChildAt(1);

		}
		return mMenuView;
	}

}
