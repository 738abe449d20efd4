/*
 * A LinearLayout that lets outside code decide touch interception. When a listener is set, its
 * return value replaces the layout's own result, and returning true gives the rest of the gesture
 * to this layout instead of its children. Without a listener it behaves like a plain LinearLayout.
 */
package com.evrodor.yeemiao.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class InterceptedLinearLayout extends LinearLayout {

	public static interface OnInterceptTouchEventListener {
		public boolean onInterceptTouchEvent(MotionEvent ev);
	}

	private OnInterceptTouchEventListener onInterceptTouchEventListener;

	public void setOnInterceptTouchEventListener(
			OnInterceptTouchEventListener onInterceptTouchEventListener) {
		this.onInterceptTouchEventListener = onInterceptTouchEventListener;
	}

	public InterceptedLinearLayout(Context context) {
		super(context);
	}

	@SuppressLint("NewApi")
	public InterceptedLinearLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public InterceptedLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		// Setting the listener to null brings back the default interception.
		return onInterceptTouchEventListener != null ? onInterceptTouchEventListener
				.onInterceptTouchEvent(ev)
				: super.onInterceptTouchEvent(ev);

	}

}
