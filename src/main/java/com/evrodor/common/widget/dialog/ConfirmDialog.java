/*
 * Builds and shows a modal message dialog with an optional title, icon, close control and up to
 * two buttons, all set up through the nested Builder. build() hands the builder to the private
 * constructor, which copies each option into a final field and only then calls setupView, because
 * view setup and the listeners it installs read those fields. The buttons, the close control and
 * the back key report to an optional Callback, and the buttons and close control then call
 * safeDismiss(). A Handler on the main looper drives dismissAfter, and the dismiss listener
 * removes any pending delayed run so it cannot fire once the dialog is gone.
 */
package com.evrodor.common.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.rey.material.util.ViewUtil;
import com.evrodor.common.util.ImageUtils;
import com.evrodor.common.widget.RoundRectTextView;
import com.evrodor.yeemiao.R;

/**
 * 文件描述：确认对话框
 */

@Deprecated
public class ConfirmDialog extends BaseDialog {
    private final int iconRes;
    private final String title;
    private final CharSequence message;
    private final int buttonFlags;
    private final String confirmText;
    private final String cancelText;
    private final int confirmStyle;
    private final int cancelStyle;
    private final Callback callback;
    private final boolean closable;
    private final int messageStyle;
    /**
     * Bound to the main looper, so the delayed dismissal runs on the UI thread whichever thread
     * calls dismissAfter.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Created on the first positive delay and reused after that, so removeCallbacks always targets
     * the same instance that was posted.
     */
    private Runnable dismissRunnable;

    /**
     * Schedules safeDismiss() once after delay milliseconds on the main looper. Calling again
     * with a positive delay cancels the pending run and restarts the timer, so only the latest
     * delay counts; zero or a negative delay only cancels any pending dismissal.
     */
    public void dismissAfter(long delay) {
        if (delay > 0) {
            if (dismissRunnable == null) {
                dismissRunnable = new Runnable() {
                    @Override
                    public void run() {
                        safeDismiss();
                    }
                };
            } else {
                handler.removeCallbacks(dismissRunnable);
            }
            handler.postDelayed(dismissRunnable, delay);
        } else {
            if (dismissRunnable != null) {
                handler.removeCallbacks(dismissRunnable);
            }
        }
    }

    private ConfirmDialog(Context context, Builder builder) {
        super(context, R.style.fx);
        // A dim amount of 0 leaves the content behind the dialog undimmed. The attributes must be
        // written back with setAttributes before the change takes effect.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.dimAmount = 0.0f;
        getWindow().setAttributes(params);
        // Touches outside never cancel the dialog. Whether the back key may cancel it follows the
        // builder flag, which defaults to true.
        setCanceledOnTouchOutside(false);
        setCancelable(builder.cancelable);
        // Every field is assigned before setupView runs, because setupView and the click and draw
        // listeners it creates read these values.
        iconRes = builder.iconRes;
        title = builder.title;
        message = builder.message;
        buttonFlags = builder.buttonFlags;
        cancelText = builder.cancelText;
        cancelStyle = builder.cancelStyle;
        confirmText = builder.confirmText;
        confirmStyle = builder.confirmStyle;
        callback = builder.callback;
        closable = builder.closable;
        messageStyle = builder.messageStyle;
        setupView(context);
    }

    /**
     * Back presses are passed to the default Dialog handling only when closable, and only then is
     * onClose reported. A repeat count of 0 limits the report to the first key-down of a press,
     * not auto-repeats. Returning false for a non-closable dialog skips Dialog's own back
     * handling. Even when closable, whether back really dismisses still depends on the cancelable
     * flag.
     */
    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        if (closable) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                if (callback != null) {
                    callback.onClose();
                }
            }
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }

    /**
     * Inflates the layout with a null parent because it becomes the dialog content directly, then
     * fills each part from the copied fields and adds the buttons in a fixed order.
     */
    private void setupView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.ea, null);
        setContentView(contentView);
        // When closable, the close view reports onClose before dismissing. Otherwise the view with
        // id ir is hidden and no close handler is attached.
        if (closable) {
            View close = contentView.findViewById(R.id.is);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onClose();
                    }
                    safeDismiss();
                }
            });
        } else {
            contentView.findViewById(R.id.ir).setVisibility(View.GONE);
        }

        final TextView messageView = contentView.findViewById(com.umeng.R.id.message);
        // -1 is the builder's sentinel for no icon. Any other value is drawn above the message
        // text with a fixed padding.
        if (iconRes != -1) {
            Drawable drawable = ImageUtils.getDrawable(getContext(), iconRes);
            messageView.setCompoundDrawables(null, drawable, null, null);
            messageView.setCompoundDrawablePadding(getContext().getResources().getDimensionPixelOffset(R.dimen.dt));
        }
        TextView titleView = contentView.findViewById(com.umeng.R.id.title);
        // TextUtils.isEmpty treats null and "" alike, so either one hides the title view
        // completely instead of leaving an empty row.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
        messageView.setText(message);
        // A style of -1 keeps the layout's own message appearance. Any other style is applied
        // after the text is set and before the gravity calls below, so those later calls win over
        // any gravity the style sets.
        if (messageStyle != -1) {
            ViewUtil.applyStyle((View) messageView, messageStyle);
        }

        // Centered until the first layout gives a line count. The pre-draw listener then picks the
        // final alignment.
        messageView.setGravity(Gravity.CENTER);
        // OnPreDrawListener 接口就可以根据不同dpi手机的文字判断行数来进行配置 获取TextView布局完成
        messageView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                // The listener removes itself first so it acts on one frame only. Text changed
                // later does not get its alignment checked again.
                messageView.getViewTreeObserver().removeOnPreDrawListener(this);
                // Example: a message that wraps to three lines is set to LEFT, while a one-line
                // message, or one with no layout yet, stays centered.
                if (messageView.getLayout() != null && messageView.getLayout().getLineCount() > 1) {// 如果行数大于1，设置文本左对齐。
                    messageView.setGravity(Gravity.LEFT);
                } else {
                    messageView.setGravity(Gravity.CENTER);// 如果行数为1,设置居中。
                }
                // Returning false cancels this frame's draw, so the view is drawn again with the
                // new gravity instead of showing a frame with the old one.
                return false;
            }
        });

        LinearLayout buttonLayout = contentView.findViewById(R.id.gb);
        // buttonFlags is a bit mask: 1 adds confirm, 2 adds cancel, 3 adds both and 0 adds none.
        // Cancel is added first, so it comes before confirm in the layout.
        if ((buttonFlags & TYPE_CANCEL_BUTTON) == TYPE_CANCEL_BUTTON) {
            addCancelButton(buttonLayout);
        }
        if ((buttonFlags & TYPE_CONFIRM_BUTTON) == TYPE_CONFIRM_BUTTON) {
            addConfirmButton(buttonLayout);
        }
        // Dialog holds a single dismiss listener, so a caller that later sets its own listener
        // replaces this cleanup of the pending delayed dismissal.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dismissRunnable != null) {
                    handler.removeCallbacks(dismissRunnable);
                }
            }
        });
    }

    /**
     * The default label comes from a string resource, and any non-null cancelText replaces it,
     * even an empty one. The click reports onCancel before safeDismiss, so the callback runs while
     * the dialog is still showing.
     */
    private void addCancelButton(LinearLayout parent) {
        TextView button = createButton(getContext(), R.string.dk, cancelStyle);
        if (cancelText != null) {
            button.setText(cancelText);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onCancel();
                }
                safeDismiss();
            }
        });
        addButton(getContext(), parent, button);
    }

    private void addConfirmButton(LinearLayout parent) {
        // Follows the same flow as the cancel button, but reports onConfirm instead.
        TextView button = createButton(getContext(), R.string.l_, confirmStyle);
        if (confirmText != null) {
            button.setText(confirmText);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onConfirm();
                }
                safeDismiss();
            }
        });
        addButton(getContext(), parent, button);
    }

    private TextView createButton(Context context, int textRes, int styleRes) {
        // The style is passed to the constructor and then applied again through ViewUtil. A width
        // of 0 with weight 1 gives every button an equal share of the row width. With two buttons,
        // each gets half of what the spacer leaves.
        RoundRectTextView button = new RoundRectTextView(context, null, 0, styleRes);
        button.setText(textRes);
        ViewUtil.applyStyle((View) button, styleRes);
        button.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        return button;
    }

    private void addButton(Context context, LinearLayout parent, TextView button) {
        // A spacer goes before every button except the first, so two buttons come out as button,
        // spacer, button. Its height of -1 is MATCH_PARENT.
        if (parent.getChildCount() > 0) {
            View space = new View(context);
            space.setLayoutParams(new LinearLayout.LayoutParams(context.getResources().getDimensionPixelSize(R.dimen.jc), -1));
            parent.addView(space);
        }
        parent.addView(button);
    }

    /**
     * Each method has an empty default, so callers override only the events they need. A null
     * callback is allowed and is checked at every call site.
     */
    public static abstract class Callback {
        public void onConfirm() {

        }

        public void onClose() {

        }

        public void onCancel() {

        }
    }

    /**
     * Bit values that are combined with | to form buttonFlags.
     */
    public static final int TYPE_CONFIRM_BUTTON = 1;
    public static final int TYPE_CANCEL_BUTTON = 2;


    /**
     * Passes a null confirmText, which leads to a confirm-only dialog whose button keeps its
     * default string label.
     */
    public static ConfirmDialog present(Context context, String message, Callback callback) {
        return present(context, message, null, callback);
    }

    /**
     * Resolves the message resource through the context before building, and requests only the
     * confirm button.
     */
    public static ConfirmDialog present(Context context, int messageRes, Callback callback) {
        return present(context, context.getString(messageRes), null, null, TYPE_CONFIRM_BUTTON, callback);
    }


    public static ConfirmDialog present(Context context, String message, String confirmText, Callback callback) {
        return present(context, message, confirmText, null, TYPE_CONFIRM_BUTTON, callback);

    }

    /**
     * The only short overload that requests both buttons. The shorter overloads request confirm
     * only.
     */
    public static ConfirmDialog present(Context context, String message, String confirmText, String cancelText, Callback callback) {
        return present(context, message, confirmText, cancelText, TYPE_CONFIRM_BUTTON | TYPE_CANCEL_BUTTON, callback);
    }

    /**
     * Uses fixed confirm and cancel styles, and the cancel style here is not the Builder's default
     * one. Null texts keep each button's default string label.
     */
    public static ConfirmDialog present(Context context, String message, String confirmText, String cancelText, int buttonFlags, Callback callback) {
        ConfirmDialog dialog = new Builder(context)
                .setMessage(message)
                .setConfirmText(confirmText).setConfirmStyle(R.style.f7)
                .setCancelText(cancelText).setCancelStyle(R.style.fb)
                .setCallback(callback)
                .setButtonFlags(buttonFlags).build();
        dialog.show();
        return dialog;
    }

    /**
     * Shows both buttons with the given styles, and shows the dialog before returning it.
     */
    public static ConfirmDialog present(Context context, String message, String confirmText, int confirmStyle, String cancelText, int cancelStyle, Callback callback) {
        ConfirmDialog dialog = new Builder(context)
                .setMessage(message)
                .setConfirmText(confirmText).setConfirmStyle(confirmStyle)
                .setCancelText(cancelText).setCancelStyle(cancelStyle)
                .setCallback(callback)
                .setButtonFlags(TYPE_CONFIRM_BUTTON | TYPE_CANCEL_BUTTON).build();
        dialog.show();
        return dialog;
    }

    /**
     * Defaults are both buttons, closable, cancelable, no icon and no message style. The dialog
     * constructor reads each value once, so changing the builder after build() does not affect a
     * dialog already built.
     */
    public static class Builder {
        private Context context;
        private int confirmStyle = R.style.f7;
        private int cancelStyle = R.style.f1;
        private String title;
        private CharSequence message;
        private String confirmText;
        private String cancelText;
        private int iconRes = -1;
        private int buttonFlags = TYPE_CONFIRM_BUTTON | TYPE_CANCEL_BUTTON;
        private Callback callback;
        private int messageStyle = -1;
        private boolean closable = true;
        private boolean cancelable = true;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The *Res setters resolve the string at call time with the builder's context. A later
         * plain setter call replaces the result, and the same holds the other way round.
         */
        public Builder setTitleRes(int titleRes) {
            title = context.getResources().getString(titleRes);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessageRes(int messageRes) {
            message = context.getResources().getString(messageRes);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setConfirmTextRes(int confirmTextRes) {
            confirmText = context.getResources().getString(confirmTextRes);
            return this;
        }

        public Builder setConfirmText(String text) {
            this.confirmText = text;
            return this;
        }

        public Builder setConfirmStyle(int confirmStyle) {
            this.confirmStyle = confirmStyle;
            return this;
        }

        public Builder setCancelTextRes(int cancelTextRes) {
            cancelText = context.getResources().getString(cancelTextRes);
            return this;
        }

        public Builder setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public Builder setCancelStyle(int cancelStyle) {
            this.cancelStyle = cancelStyle;
            return this;
        }

        public Builder setIcon(int iconRes) {
            this.iconRes = iconRes;
            return this;
        }

        public Builder setButtonFlags(int buttonFlags) {
            this.buttonFlags = buttonFlags;
            return this;
        }

        public Builder setMessageStyle(int messageStyle) {
            this.messageStyle = messageStyle;
            return this;
        }

        public Builder setClosable(boolean closable) {
            this.closable = closable;
            return this;
        }

        public Builder setCallback(Callback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * Returns void, unlike the other setters, so it cannot be chained and must be called on
         * the builder before build().
         */
        public void setCancelable2(boolean cancelable) {
            this.cancelable = cancelable;
        }

        /**
         * Each call constructs a new dialog from the builder's current values.
         */
        public ConfirmDialog build() {
            return new ConfirmDialog(context, this);
        }
    }
}
