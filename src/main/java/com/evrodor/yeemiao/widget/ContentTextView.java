/*
 * Cuts the text to fit roughly maxLines lines of the view's width, adds an ellipsis, and displays
 * it through StringUtils.parseContent with a link-aware movement method. If the view has no
 * measured width yet, setData hands the text to a pre-draw listener instead. With consumeTouch on,
 * the view claims a touch only when LinkClickMovementMethod flags a link hit through touchHandled,
 * so other taps can reach the parent.
 */
package com.evrodor.yeemiao.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.evrodor.yeemiao.util.StringUtils;

/**
 * 限制显示行数的文本控件
 */
public class ContentTextView extends TextView {

	public ContentTextView(Context context) {
		super(context);
		initAttributes(context, null);
	}

	public ContentTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(context, attrs);
	}

	public ContentTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initAttributes(context, attrs);
	}

	private int maxLines;

	private void initAttributes(Context context, AttributeSet attrs) {
		int[] attribute = new int[] { android.R.attr.maxLines };
		TypedArray a = context.obtainStyledAttributes(attrs, attribute);
		// Defaults to 2 lines when maxLines is not set in XML.
		maxLines = a.getInt(0, 2);
		a.recycle();
	}

	public void setData(String text) {
		if (getMeasuredWidth() == 0) {
			// 获取文本控件宽度
			getViewTreeObserver().addOnPreDrawListener(new ContentPreDrawListener(this, text));
		} else {
			setTextView(text);
		}
	}

	/**
	 * 隐藏掉在有效宽度外的多余的文字内容
	 */
	final void setTextView(String text) {
		float textViewWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
		TextPaint tp = getPaint();
		float textSize = tp.measureText(text);
		StringBuilder sb = new StringBuilder(text);
		// The limit treats every line as fully filled, so the cut is an estimate of the visible
		// space.
		float maxWidth = maxLines * textViewWidth;
		if (maxLines > 0 && maxWidth < textSize && textSize > 0 && sb.length() > 0) {
			// The average width per character estimates how many characters to drop. For 200
			// characters measuring 2000px with maxWidth 1200, the step is 10 and 80 characters are
			// removed.
			float stepWidth = textSize / sb.length();
			int deleteNum = (int) ((textSize - maxWidth) / stepWidth);
			// If the estimate would remove everything, nothing is cut here and only the loop below
			// trims.
			if (sb.length() - deleteNum > 0) {
				sb.delete(sb.length() - deleteNum, sb.length());
			}
			// 如果不用前面多余的计算结果，通过循环判断保证宽度
			sb.append("...");
			textSize = tp.measureText(sb.toString());
			while (maxWidth < textSize && sb.length() > 10) {
				// Each pass removes the two characters just before the trailing "...", keeping the
				// ellipsis. The loop stops at 10 characters even if the text is still too wide.
				sb.delete(sb.length() - 5, sb.length() - 3);
				textSize = tp.measureText(sb.toString());
			}
		}
		// 显示截断后的内容
		setText(StringUtils.parseContent(getContext(), sb.toString()));
		// 设置移动至链接
		setMovementMethod(LinkClickMovementMethod.sharedInstance());
	}

	/**
	 * textview的clickable状态会让onTouchEvent返回true来消化掉事件，
	 * 为true时只在点中链接时返回true
	 */
	boolean consumeTouch = true;
	/** 链接是否处理了touch事件，false标识未拦截 */
	boolean touchHandled;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 重置状态
		touchHandled = false;
		boolean result = super.onTouchEvent(event);
		return consumeTouch?touchHandled:result;
	}

	@Override
	public boolean hasFocusable() {
		return false;
	}

	/**
	 * 点中链接时标记事件已被处理
	 */
	public static class LinkClickMovementMethod extends LinkMovementMethod {
		static LinkClickMovementMethod instance;

		/**
		 * Lazily creates one instance that is shared by every caller.
		 */
		public static LinkClickMovementMethod sharedInstance() {
			if (instance == null) {
				instance = new LinkClickMovementMethod();
			}
			return instance;
		}

		@Override
		public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
			int action = event.getAction();
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
				int x = (int) event.getX();
				int y = (int) event.getY();
				// Removes padding and adds scroll to turn the touch point into layout coordinates,
				// which then map to a character offset.
				x -= widget.getTotalPaddingLeft();
				y -= widget.getTotalPaddingTop();
				x += widget.getScrollX();
				y += widget.getScrollY();
				Layout layout = widget.getLayout();
				int line = layout.getLineForVertical(y);
				int off = layout.getOffsetForHorizontal(line, x);
				// Only the first clickable span covering that offset is used.
				ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
				if (link.length != 0) {
					if (action == MotionEvent.ACTION_UP) {
						link[0].onClick(widget);
					} else if (action == MotionEvent.ACTION_DOWN) {
						// On down, the link text is selected so it appears pressed; on up, the
						// link's onClick fires.
						Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
					}
					// 拦截
					if (widget instanceof ContentTextView) {
						((ContentTextView) widget).touchHandled = true;
					}
					return true;
				} else {
					// Away from links, the selection is cleared and Touch still handles scrolling,
					// but false is returned so the event is not claimed.
					Selection.removeSelection(buffer);
					Touch.onTouchEvent(widget, buffer, event);
					return false;
				}
			}
			// Other actions, such as move, go straight to Touch.
			return Touch.onTouchEvent(widget, buffer, event);
		}
	}

}
