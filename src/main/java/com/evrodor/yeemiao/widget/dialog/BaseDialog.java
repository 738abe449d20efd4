/*
 * Base for dialogs bound to an Activity. The constructors chain to one that defaults to the
 * BaseDialog theme and centered gravity, writing the gravity into the window's layout params. The
 * helper methods reach the app-wide user and session through the YeemiaoApp singleton.
 */
package com.evrodor.yeemiao.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.Session;
import com.evrodor.module.base.YeemiaoApp;
import com.evrodor.module.base.model.vo.User;

public abstract class BaseDialog extends Dialog {

	protected Activity context;

	public BaseDialog(Activity context) {
		this(context, R.style.BaseDialog, Gravity.CENTER);
	}

	public BaseDialog(Activity context, int theme) {
		this(context, theme, Gravity.CENTER);
	}

	public BaseDialog(Activity context, int theme, int gravity) {
		super(context, theme);
		this.context = context;
		Window window = this.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.gravity = gravity;
		window.setAttributes(wlp);
	}

	protected YeemiaoApp getAppContext() {
		return YeemiaoApp.getInstance();
	}

	protected User getUser() {
		return getAppContext().getUser_2();
	}

	protected Session getSession() {
		return getAppContext().getSession();
	}

	/**
	 * Dismisses and drops the activity reference only when the dialog is showing, so context is
	 * null after such a close; on a hidden dialog, nothing changes.
	 */
	public void close() {
		if (this.isShowing()) {
			this.dismiss();
			this.context = null;
		}
	}
}
