/*
 * A reply text view that, during the base class's attribute setup, installs a ReplyClickListener
 * bound to itself. Clicks on the view therefore go through that listener.
 */
package com.evrodor.yeemiao.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 圈子回复文本控件
 */
public class CircleReplyTextView extends ReplyBaseTextView {

	protected static final String TAG = "CircleReplyTextView";

	public CircleReplyTextView(Context context) {
		super(context);
	}

	public CircleReplyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleReplyTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void initAttributes(Context context, AttributeSet attrs) {
		super.initAttributes(context, attrs);
		setOnClickListener(new ReplyClickListener(this));
	}
}
