/*
 * Shows a message dialog with an optional icon above the text and up to two buttons, picked by the
 * YES and NO bit flags. Every static show overload fills in defaults and ends in the last
 * overload, which builds and shows the dialog. The defaults are icon -1 for none, null labels for
 * the default strings, YES alone and no cancel callback. The constructor stores all settings
 * before calling initViews, which reads them to build the view. The close icon and the cancel
 * button share one listener that dismisses and then runs the cancel callback, while the OK button
 * dismisses and then runs the OK callback.
 */
package com.evrodor.yeemiao.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.util.ImageUtils;
import com.evrodor.common.widget.RoundRectTextView;

/**
 * 简单选择框
 */

public class SimpleChooseDialog extends ValidDialog {

    /**
     * Bit flags that can be OR-ed together: YES | NO (value 3) shows both buttons, and a value
     * with neither bit set shows only the close icon.
     */
    public static final int YES = 0x0001;
    public static final int NO = 0x0002;
    private View.OnClickListener mOkListener;
    private View.OnClickListener mCancelListener;
    private Resources mResources;
    private int mButtonFlags = YES;
    /**
     * -1 means no icon; any other value is passed to ImageUtils.createCompoundDrawable.
     */
    private int iconResId;
    /**
     * A null label keeps the button's default string resource.
     */
    private String okLabel;
    private String cancelLabel;
    /**
     * Display density, used in createButton to turn dp margins into pixels.
     */
    private float mDnsity;
    private String mMessage;
    /**
     * Shared by the close icon and the cancel button: it dismisses first, then calls the cancel
     * callback only if one was given.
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

    public SimpleChooseDialog(Context context, int iconResId, String message, String ok, String cancel,
                              View.OnClickListener onOk, View.OnClickListener onCancel, int flags) {
        super(context, R.style.AlertDialog);

        // A dim amount of zero leaves the screen behind the dialog undarkened.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.dimAmount = 0.0f;
        getWindow().setAttributes(params);
        setCanceledOnTouchOutside(true);
        mOkListener = onOk;
        mCancelListener = onCancel;
        this.iconResId = iconResId;
        this.mMessage = message;
        this.mButtonFlags = flags;
        cancelLabel = cancel;
        okLabel = ok;

        mResources = context.getResources();

        mDnsity = mResources.getDisplayMetrics().density;
        // Must come after every field above is assigned, because initViews reads the flags,
        // labels, icon and message.
        initViews(context);
    }


    private void initViews(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_default, null);
        setContentView(view);
        view.findViewById(R.id.close_btn).setOnClickListener(mCloseListener);
        TextView textView = (TextView) view.findViewById(R.id.message);
        // The icon is set as the top compound drawable, so it appears above the message text.
        if (iconResId != -1) {
            textView.setCompoundDrawables(null, ImageUtils.createCompoundDrawable(getContext(), iconResId), null, null);
            textView.setCompoundDrawablePadding(getContext().getResources().getDimensionPixelOffset(R.dimen.h30));
        }
        textView.setText(mMessage);

        LinearLayout layout = (LinearLayout) view.findViewById(R.id.but_layout);

        // Cancel is tested and added first, so it sits left of OK when both bits are set; flags 3
        // passes both tests, while flags 1 adds only OK.
        if ((mButtonFlags & NO) == NO) {
            TextView cancelBut = createButton(context, R.string.cancel, R.style.RoundRectTextView_Blue_HollowCarved_Circle_Button);
            if (cancelLabel != null) {
                //自定义文字
                cancelBut.setText(cancelLabel);
            }
            cancelBut.setOnClickListener(mCloseListener);
            layout.addView(cancelBut);
        }
        if ((mButtonFlags & YES) == YES) {
            TextView okBut = createButton(context, R.string.ok2, R.style.RoundRectTextView_SimpleDailog_Blue_Button);
            if (okLabel != null) {
                //自定义文字
                okBut.setText(okLabel);
            }
            // Dismisses before calling the OK callback; with a null callback the tap only closes
            // the dialog.
            okBut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (mOkListener != null) {
                        mOkListener.onClick(v);
                    }
                }
            });
            layout.addView(okBut);
        }
    }

    /**
     * Zero width with weight 1 makes the buttons split the row equally; the 15dp side margins
     * become pixels through density, so 2.0 gives 30 px, with any fraction cut off by the int
     * cast.
     */
    private TextView createButton(Context context, int textId, int styleId) {
        RoundRectTextView button = new RoundRectTextView(context, null, 0, styleId);
        button.setText(textId);
        button.setTextColor(Color.WHITE);
        android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.MATCH_PARENT, 1);
        params.leftMargin = (int) (15 * mDnsity);
        params.rightMargin = (int) (15 * mDnsity);
        button.setLayoutParams(params);
        return button;
    }

    /**
     * Each convenience overload forwards to a fuller one, supplying -1 for no icon and YES for the
     * flags where they are not given.
     */
    public static void show(Context context, int resId, View.OnClickListener hander) {
        show(context, -1, resId, hander);
    }

    public static void show(Context context, int iconResId, int resId, View.OnClickListener hander) {
        show(context, iconResId, resId, hander, YES);
    }

    public static void show(Context context, int resId, View.OnClickListener hander, int buttonFlags) {
        show(context, -1, resId, hander, buttonFlags);
    }

    /**
     * Loads the message from the string resource; labels stay null so the default button texts are
     * used, and the handler is bound to OK only.
     */
    public static void show(Context context, int iconResId, int resId, View.OnClickListener hander, int buttonFlags) {
        SimpleChooseDialog.show(context, iconResId, context.getString(resId), null, null, buttonFlags, hander, null);
    }

    public static void show(Context context, String content, View.OnClickListener hander) {
        show(context, -1, content, hander);
    }

    public static void show(Context context, int iconResId, String content, View.OnClickListener hander) {
        show(context, iconResId, content, null, hander);
    }

    public static void show(Context context, String content, String okLabel, View.OnClickListener hander) {
        show(context, -1, content, okLabel, hander);
    }

    public static void show(Context context, int iconResId, String content, String okLabel, View.OnClickListener hander) {
        show(context, iconResId, content, okLabel, null, hander);
    }

    public static void show(Context context, int iconResId, String content, String okLabel, String cancelLabel, View.OnClickListener hander) {
        show(context, iconResId, content, okLabel, cancelLabel, YES, hander);
    }

    public static void show(Context context, int iconResId, String content, String okLabel, String cancelLabel, int buttonFlags, View.OnClickListener hander) {
        show(context, iconResId, content, okLabel, cancelLabel, buttonFlags, hander, null);
    }

    /**
     * Builds a new dialog on each call and shows it at once; no reference to it is kept.
     */
    public static void show(Context context, int iconResId, String content, String okLabel, String cancelLabel, int buttonFlags, View.OnClickListener onOk, View.OnClickListener onCancel) {
        SimpleChooseDialog sDialog = new SimpleChooseDialog(context, iconResId, content, okLabel, cancelLabel, onOk, onCancel, buttonFlags);
        sDialog.show();
    }

}
