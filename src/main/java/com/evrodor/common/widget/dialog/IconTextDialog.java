/*
 * Shows a dialog whose body is a single text view with an optional icon above it, handed to the
 * DialogListener base through setBodyView. ConfirmDialogBuilder collects the body options.
 * applyBuilder copies them into fields after the base copies its own, and initView builds the body
 * from those fields after the base builds its views. Clicks on the text go to a ViewClickListener,
 * which is separate from the dialog callback that present passes to the builder.
 */
package com.evrodor.common.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.rey.material.util.ViewUtil;
import com.evrodor.common.util.ImageUtils;
import com.evrodor.yeemiao.R;

/**
 * 文件描述：确认对话框
 *
 */

public class IconTextDialog extends DialogListener {

    private int iconRes;
    private CharSequence text;
    private ViewClickListener callback;
    private int textStyle;
    private int maxLines;
    private int contentGravity;

    IconTextDialog(Context context, ConfirmDialogBuilder builder) {
        super(context, builder);
    }

    @Override
    protected void applyBuilder(ConfirmBuilder b) {
        super.applyBuilder(b);
        // The cast assumes the dialog was built by ConfirmDialogBuilder. Any other builder type
        // throws ClassCastException here.
        ConfirmDialogBuilder builder = (ConfirmDialogBuilder) b;
        this.iconRes = builder.iconRes;
        this.text = builder.text;
        this.textStyle = builder.textStyle;
        this.callback = builder.callback;
        this.maxLines = builder.maxLines;
        this.contentGravity = builder.contentGravity;
    }

    @Override
    protected void initView(Context context) {
        super.initView(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.fy, null);

        final TextView messageView = (TextView) contentView.findViewById(com.umeng.R.id.message);
        // -1, the builder default, means no icon. Any other value is drawn above the text with a
        // fixed padding.
        if (iconRes != -1) {
            Drawable drawable = ImageUtils.getDrawable(getContext(), iconRes);
            messageView.setCompoundDrawables(null, drawable, null, null);
            messageView.setCompoundDrawablePadding(getContext().getResources().getDimensionPixelOffset(R.dimen.dt));
        }

        messageView.setText(text);
        // Only a positive maxLines limits the text and ellipsizes its end. 0, the default, and
        // negative values keep the layout's own line handling.
        if (maxLines > 0) {
            messageView.setMaxLines(maxLines);
            messageView.setEllipsize(TextUtils.TruncateAt.END);
        }

        // Clicks are forwarded only when a ViewClickListener was set.
        messageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onViewClick(v);
                }
            }
        });

        // Alignment has three exclusive cases in priority order. A text style leaves gravity to
        // the style and the layout, an explicit contentGravity is applied as given, and otherwise
        // the text starts centered and the pre-draw check decides. If both a style and a gravity
        // are set, the gravity is ignored.
        if (textStyle != -1) {
            ViewUtil.applyStyle((View) messageView, textStyle);
        } else if (contentGravity != -1) {
            messageView.setGravity(contentGravity);
        } else {
            messageView.setGravity(Gravity.CENTER);
            // OnPreDrawListener 接口就可以根据不同dpi手机的文字判断行数来进行配置 获取TextView布局完成
            messageView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                @Override
                public boolean onPreDraw() {
                    // Removed on its first call, so the check runs only once. Returning false
                    // redraws the frame with the chosen gravity: LEFT for two or more lines,
                    // CENTER otherwise.
                    messageView.getViewTreeObserver().removeOnPreDrawListener(this);
                    if (messageView.getLayout() != null && messageView.getLayout().getLineCount() > 1) {// 如果行数大于1，设置文本左对齐。
                        messageView.setGravity(Gravity.LEFT);
                    } else {
                        messageView.setGravity(Gravity.CENTER);// 如果行数为1,设置居中。
                    }
                    return false;
                }
            });
        }

        setBodyView(contentView);
        // A null or empty text hides the body. That is the case for every present overload, since
        // they set only the title.
        setBodyVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public static class ConfirmDialogBuilder extends ConfirmBuilder<IconTextDialog> {

        private int iconRes = -1;
        private CharSequence text;
        private int textStyle = -1;
        private ViewClickListener callback;
        /**
         * 0 means no limit; -1 leaves the gravity to the line count.
         */
        private int maxLines = 0;
        /**
         * -1, the default, means no explicit gravity. The value matters only when textStyle is -1.
         */
        private int contentGravity = -1;

        public ConfirmDialogBuilder(Context context) {
            super(context);
        }

        /**
         * Resolved right away with the builder's context. The string becomes the body text, not
         * the dialog title.
         */
        public ConfirmDialogBuilder setTextRes(@StringRes int titleRes) {
            text = context.getResources().getString(titleRes);
            return this;
        }

        public ConfirmDialogBuilder setText(CharSequence text) {
            this.text = text;
            return this;
        }

        public ConfirmDialogBuilder setIcon(int iconRes) {
            this.iconRes = iconRes;
            return this;
        }

        public ConfirmDialogBuilder setTextStyle(int textStyle) {
            this.textStyle = textStyle;
            return this;
        }

        public ConfirmDialogBuilder setMaxLines(int maxLines) {
            this.maxLines = maxLines;
            return this;
        }

        public ConfirmDialogBuilder setContentGravity(int contentGravity) {
            this.contentGravity = contentGravity;
            return this;
        }

        public ConfirmDialogBuilder setCallback(ViewClickListener callback) {
            this.callback = callback;
            return this;
        }

        /**
         * build() delegates here, and each call creates a new dialog from the builder's current
         * values.
         */
        public IconTextDialog buildDialog() {
            return new IconTextDialog(context, this);
        }


        @Override
        public IconTextDialog build() {
            return buildDialog();
        }
    }

    /**
     * These overloads fill in defaults and chain down to the six-argument present, each passing
     * the string as the dialog title.
     */
    public static IconTextDialog present(Activity activity, String title, DialogCallback callback) {
        return present(activity, title, null, callback);
    }

    public static IconTextDialog present(Activity activity, int titleRes, DialogCallback callback) {
        return present(activity, activity.getString(titleRes), null, null, 1, callback);
    }


    public static IconTextDialog present(Activity activity, String title, String confirmText, DialogCallback callback) {
        return present(activity, title, confirmText, null, 1, callback);

    }

    public static IconTextDialog present(Activity activity, String title, String confirmText, String cancelText, DialogCallback callback) {
        return present(activity, title, confirmText, cancelText, 3, callback);
    }

    /**
     * The dialog is shown before it is returned.
     */
    public static IconTextDialog present(Activity activity, String title, String confirmText, String cancelText, int buttonFlags, DialogCallback callback) {
        // Sets only the title and its style, the confirm text and style, the cancel text, the
        // callback and the button flags, so the dialog has no icon and no body text.
        IconTextDialog dialog = new ConfirmDialogBuilder(activity)
                .setTitle(title)
                .setTitleStyle(R.style.g2)
                .setConfirmText(confirmText)
                .setConfirmStyle(R.style.g3)
                .setCancelText(cancelText)
                .setCallback(callback)
                .setButtons(buttonFlags)
                .build();
        dialog.show();
        return dialog;
    }

    public interface ViewClickListener {
        void onViewClick(View view);
    }
}
