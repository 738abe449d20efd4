/*
 * A FrameLayout that treats a large jump in its own bottom edge as the soft keyboard opening or
 * closing, keeps that state, and tells an optional listener. It listens to its own layout changes
 * and uses a threshold of a quarter of the default display height.
 */
package com.evrodor.yeemiao.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * 自定义的FrameLayout，用于监听软键盘的打开和收起
 */
public class SoftKeyboardLayout extends FrameLayout implements View.OnLayoutChangeListener {

	private boolean isSoftInputOpen;//软键盘是否打开的标志  

	private OnSoftKeyboardListener softKeyboardListener;

	private int keyHeight = 0;//判断软键盘弹出的高度阈值  

	public SoftKeyboardLayout(Context context) {
		super(context);
		init(context);
	}

	public SoftKeyboardLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SoftKeyboardLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public void setOnSoftKeyboardListener(OnSoftKeyboardListener softKeyboardListener) {
		this.softKeyboardListener = softKeyboardListener;
	}

	/**
	 * 通过屏幕高度的1/4获取软件盘的大小 <p/>
	 * 
	 * @param context
	 */
	private void init(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int screenHeight = wm.getDefaultDisplay().getHeight();
		// For example, a 1920 px display gives a 480 px threshold.
		keyHeight = screenHeight / 4;
		// 最外层布局添加OnLayoutChangeListener用于检测布局大小变化  
		this.addOnLayoutChangeListener(this);
	}

	public boolean isSoftInputOpen() {
		return isSoftInputOpen;
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
			int oldRight, int oldBottom) {
		// Zero bottoms, as on the first layout, are ignored. Shrinking by at least keyHeight
		// counts as opening and growing by more than keyHeight as closing; smaller changes leave
		// the state alone.
		if ((oldBottom != 0 && bottom != 0 && (oldBottom - bottom) >= keyHeight)) {
			show();
		} else if ((oldBottom != 0 && bottom != 0 && (bottom - oldBottom) > keyHeight)) {
			hide();
		}

	}

	/**
	 * The flag is set before the listener runs, so isSoftInputOpen already returns the new state
	 * inside the callback.
	 */
	private void hide() {
		isSoftInputOpen = false;
		if (softKeyboardListener != null) {
			softKeyboardListener.onSoftKeyboardClose();
		}
	}

	private void show() {
		isSoftInputOpen = true;
		if (softKeyboardListener != null) {
			softKeyboardListener.onSoftKeyboardOpen();
		}
	}

	/**
	 * 软键盘的显示和隐藏监听接口 <p/>
	 * 
	 */
	public interface OnSoftKeyboardListener {
		/**
		 * 当软键盘显示的时候，回调该方法
		 */
		void onSoftKeyboardOpen();

		/**
		 * 当软键盘隐藏的时候，回调该方法
		 */
		void onSoftKeyboardClose();
	}

}
