/*
 * Builds a message dialog with an optional icon above the text and one or two buttons chosen by
 * bit flags. NO adds a cancel button and YES adds an ok button, in that order, with a divider
 * between them when both appear. Every button, including close, dismisses the dialog before
 * calling the caller's listener. The static show overloads fill in defaults: icon -1 for none,
 * null labels for the built-in texts, and no cancel listener. Each one ends in the eight-argument
 * show, which constructs and shows the dialog.
 */
package com.evrodor.yeemiao.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.util.ImageUtils;
import com.evrodor.common.widget.RoundRectTextView;

public class SimpleChooseDialog extends BaseDialog {

	private String mMessage;

	private View.OnClickListener mOkListener;
	private View.OnClickListener mCancelListener;
	/**
	 * Flags combine with |: YES | NO is 3 and shows both buttons, while 0 leaves only the close
	 * button.
	 */
	public static final int YES = 1;
	public static final int NO = 2;

	private String okLabel;
	private String cancelLabel;

	private int iconResId;

	/**
	 * The constructor always replaces this initial value with its buttonFlags argument.
	 */
	private int mButtonFlags = YES; // default ok

	/**
	 * Shared by the close button and the cancel button; it dismisses first, then calls the cancel
	 * listener if one was given.
	 */
	private View.OnClickListener mCloseListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismiss();
            if (mCancelListener != null) {
                mCancelListener.onClick(v);
            }
		}
	};

	public SimpleChooseDialog(Activity context, int iconResId, String message, String okLabel, String cancelLabel, View.OnClickListener okListener, View.OnClickListener cancelListener,
			int buttonFlags) {
		super(context, R.style.AlertDialog);
		// A dim amount of zero leaves the activity behind undimmed.
		WindowManager.LayoutParams params = this.getWindow().getAttributes();
		params.dimAmount = 0.0F;
		getWindow().setAttributes(params);
		setCanceledOnTouchOutside(true);
		this.mOkListener = okListener;
		this.mCancelListener = cancelListener;
		this.iconResId = iconResId;
		this.mMessage = message;
		this.mButtonFlags = buttonFlags;
		this.cancelLabel = cancelLabel;
		this.okLabel = okLabel;
		initViews(context);
	}


	private void initViews(Context context) {

		View viewRoot = LayoutInflater.from(context).inflate(R.layout.dialog_default, null);
		setContentView(viewRoot);

		View closeBtn = viewRoot.findViewById(R.id.close_btn);
		closeBtn.setOnClickListener(mCloseListener);

		TextView message = (TextView) viewRoot.findViewById(R.id.message);
		// -1 means no icon; any other value is treated as a drawable resource and placed above the
		// message with padding.
		if (iconResId != -1) {
			Drawable drawable = ImageUtils.convertDrawable(getContext(), iconResId);
			message.setCompoundDrawables(null, drawable, null, null);
			message.setCompoundDrawablePadding(getContext().getResources().getDimensionPixelOffset(R.dimen.h30));
		}
		message.setText(mMessage);

		LinearLayout butLayout = (LinearLayout) viewRoot.findViewById(R.id.but_layout);

		// Example: flags 3 passes both checks, adding cancel, then a divider, then ok.
		if ((mButtonFlags & NO) == NO) {
			// cancel
			TextView btn = createButton(context, R.string.cancel, R.style.RoundRectTextView_Blue_HollowCarved_Circle_Button);
			if (this.cancelLabel != null) {
				btn.setText(cancelLabel);
			}
			// This blue text color overrides the white that createButton set.
			btn.setTextColor(context.getResources().getColor(R.color.blue_theme));
			btn.setOnClickListener(mCloseListener);

			addButton(context, butLayout, btn);
		}
		if ((mButtonFlags & YES) == YES) {
			TextView btn = createButton(context, R.string.ok2, R.style.RoundRectTextView_SimpleDailog_Blue_Button);
			// A null okLabel keeps the built-in ok text.
			if (okLabel != null) {
				btn.setText(okLabel);
			}
			btn.setTextColor(Color.WHITE);
			btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					dismiss();
					if (mOkListener != null) {
						mOkListener.onClick(view);
					}
				}
			});

			addButton(context, butLayout, btn);
		}

	}

	private TextView createButton(Context context, int labelResId, int styleResId) {
		RoundRectTextView btn = new RoundRectTextView(context, null, 0, styleResId);
		btn.setText(labelResId);
		btn.setTextColor(Color.WHITE);
		// Zero width with weight 1 splits the row equally among the buttons.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
		btn.setLayoutParams(params);
		return btn;
	}

	private void addButton(Context context, LinearLayout butLayout, TextView btn) {
		// A divider goes only before the second button, so a single button has none.
		if (butLayout.getChildCount() > 0) {
			// add divider
			View divider = new View(context);
			LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(context.getResources().getDimensionPixelSize(R.dimen.w30),
					ViewGroup.LayoutParams.MATCH_PARENT);
			divider.setLayoutParams(dividerParams);
			butLayout.addView(divider);
		}
		butLayout.addView(btn);
	}

	/** 显示选择对话框 */
	public static void show(Activity context, int messageResId, View.OnClickListener okListener) {
		show(context, -1, messageResId, okListener);
	}

	public static void show(Activity context, int iconResId, int messageResId, View.OnClickListener okListener) {
		show(context, iconResId, messageResId, okListener, YES);
	}

	public static void show(Activity context, int messageResId, View.OnClickListener okListener, int buttonFlags) {
		show(context, -1, messageResId, okListener, buttonFlags);
	}

    public static void show(Activity context, int iconResId, int messageResId, View.OnClickListener okListener, int buttonFlags) {
        // Resolves the message resource here; both labels are null, so the built-in texts show,
        // and no cancel listener is attached.
        show(context, iconResId, context.getString(messageResId), null, null, buttonFlags, okListener, null);
    }

    public static void show(Activity context, String message, View.OnClickListener okListener) {
        show(context, -1, message, okListener);
    }

	public static void show(Activity context, int iconResId, String message, View.OnClickListener okListener) {
		show(context, iconResId, message, null, okListener);
	}

    public static void show(Activity context, String message, String okLabel, View.OnClickListener okListener) {
        show(context, -1, message, okLabel, okListener);
    }

    public static void show(Activity context, String message, String okLabel, String cancelLabel, View.OnClickListener okListener) {
        show(context, -1, message, okLabel, cancelLabel, okListener);
    }

    public static void show(Activity context, int iconResId, String message, String okLabel, View.OnClickListener okListener) {
        show(context, iconResId, message, okLabel, null, YES, okListener);
    }

    public static void show(Activity context, int iconResId, String message, String okLabel, String cancelLabel, View.OnClickListener okListener) {
        // Passing a cancel label switches the flags to both buttons.
        show(context, iconResId, message, okLabel, cancelLabel, YES | NO, okListener);
    }

    public static void show(Activity context, int iconResId, String message, String okLabel, String cancelLabel, int buttonFlags, View.OnClickListener okListener) {
        show(context, iconResId, message, okLabel, cancelLabel, buttonFlags, okListener, null);
    }

    public static void show(Activity context, int iconResId, String message, String okLabel, String cancelLabel,
                                     int buttonFlags, View.OnClickListener okListener, View.OnClickListener cancelListener) {
        // Each call creates and shows a new dialog; nothing tracks one that is already open.
        SimpleChooseDialog checkVersionDialog = new SimpleChooseDialog(context, iconResId, message, okLabel, cancelLabel, okListener, cancelListener, buttonFlags);
        checkVersionDialog.show();
    }
}
