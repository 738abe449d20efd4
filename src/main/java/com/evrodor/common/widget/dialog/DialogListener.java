/*
 * Base dialog with an optional title, a replaceable content area and up to two bottom buttons,
 * configured through ConfirmBuilder. The constructor copies the builder's values in applyBuilder
 * and then builds the views in initView; subclasses override both, call super first, and put their
 * own body into the content area with setBodyView. Button clicks and the back key report to a
 * DialogCallback, and dismissAfter schedules a delayed close on the main thread that is cancelled
 * when the dialog is dismissed.
 */
package com.evrodor.common.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.evrodor.common.widget.RoundRectTextView;
import com.evrodor.yeemiao.R;

/**
 * A simply dialog.
 */
public class DialogListener extends BaseDialog {

    /**
     * Bit flags for ConfirmBuilder.setButtons, combined with |: BUTTON_CONFIRM | BUTTON_CANCEL = 3
     * shows both buttons, and 0 shows none.
     */
    public static final int BUTTON_CONFIRM = 0x01;
    public static final int BUTTON_CANCEL = 0x02;

    private CharSequence title;
    private int titleStyle;
    private String confirmText;
    private int confirmStyle;
    private String cancelText;
    private int cancelStyle;
    private DialogCallback callback;
    private int contentHeight;
    private int buttons;
    private boolean backKeyEnabled;
    /**
     * Bound to the main looper, so the delayed dismiss runs on the UI thread whichever thread
     * calls dismissAfter.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable dismissRunnable;

    private LinearLayout contentLayout; // 内容区域

    protected DialogListener(Context context, ConfirmBuilder builder) {
        super(context, R.style.fx);

        // A dimAmount of 0 leaves the screen behind the dialog undimmed.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.dimAmount = 0f; // 设置成完全透明
        getWindow().setAttributes(lp);

        // applyBuilder must run before initView because initView reads the copied fields; both are
        // overridable, so subclass overrides run here, before the subclass's own field
        // initializers.
        applyBuilder(builder);
        initView(context);
    }

    /**
     * 这个方法主要是初始化一些Builder的一些参数
     *
     * @param builder
     */
    protected void applyBuilder(ConfirmBuilder builder) {
        // Outside touches cancel the dialog only when canceledOnTouchOutside is set; the builder
        // default is false.
        setCanceledOnTouchOutside(builder.canceledOnTouchOutside);
        setCancelable(builder.cancelable);
        title = builder.title;
        titleStyle = builder.titleStyle;
        buttons = builder.buttons;
        cancelText = builder.cancelText;
        cancelStyle = builder.cancelStyle;
        confirmText = builder.confirmText;
        confirmStyle = builder.confirmStyle;
        callback = builder.callback;
        backKeyEnabled = builder.backKeyEnabled;
        contentHeight = builder.contentHeight;
    }

    /**
     * A positive delay replaces any pending dismiss, e.g. dismissAfter(3000) then
     * dismissAfter(1000) closes 1000 ms after the second call; zero or a negative value only
     * cancels a pending one. The Runnable is created once and reused.
     */
    public void dismissAfter(long ms) {
        if (ms > 0) {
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
            handler.postDelayed(dismissRunnable, ms);
        } else if (dismissRunnable != null) {
            handler.removeCallbacks(dismissRunnable);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // When enabled, the first back press (repeat count 0) calls onBack and then falls through
        // to the normal Dialog handling; when disabled, every key returns false here without that
        // handling.
        if (backKeyEnabled) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                if (callback != null) {
                    callback.onBack();
                }
            }
            return super.onKeyDown(keyCode, event);
        } else {
            return false;
        }
    }

    protected void initView(Context context) {
        View bodyView = LayoutInflater.from(context).inflate(R.layout.eb, null);

        setContentView(bodyView);

        final TextView titleView = (TextView) bodyView.findViewById(com.umeng.R.id.title);
        // An empty or null title hides the view entirely.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }

        // -1 means keep the layout's title style.
        if (titleStyle != -1) {
            com.rey.material.util.ViewUtil.applyStyle(titleView, titleStyle);
        }

        titleView.setGravity(Gravity.CENTER);
        // Runs once, on the first draw pass after layout, because it removes itself first; the
        // line count is only known once the title has been laid out.
        titleView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                titleView.getViewTreeObserver().removeOnPreDrawListener(this);

                // More than one line switches the title to left alignment; a single line stays
                // centered.
                if (titleView.getLayout() != null && titleView.getLayout().getLineCount() > 1) {
                    titleView.setGravity(Gravity.LEFT);
                } else {
                    // -1 means keep the layout's title style.
        if (titleStyle != -1) {
            com.rey.material.util.ViewUtil.applyStyle(titleView, titleStyle);
        }

        titleView.setGravity(Gravity.CENTER);
                }
                // Returning false cancels this draw pass so the next one shows the new gravity.
                return false;
            }
        });

        contentLayout = (LinearLayout) bodyView.findViewById(com.huawei.updatesdk.R.id.content_layout);
        // A height of 0, the builder default, keeps the layout's own height.
        if (contentHeight > 0) {
            setBodyHeight(contentHeight);
        }

        LinearLayout buttonLayout = (LinearLayout) bodyView.findViewById(R.id.gb);
        // Cancel is added before confirm, so with both flags it sits on the left; with neither
        // flag the button area is hidden.
        if ((buttons & BUTTON_CONFIRM) == BUTTON_CONFIRM || (buttons & BUTTON_CANCEL) == BUTTON_CANCEL) {
            if ((buttons & BUTTON_CANCEL) == BUTTON_CANCEL) {
                addCancelButton(buttonLayout);
            }
            if ((buttons & BUTTON_CONFIRM) == BUTTON_CONFIRM) {
                addConfirmButton(buttonLayout);
            }
        } else {
            buttonLayout.setVisibility(View.GONE);
        }

        // Removes a pending dismissAfter callback so it cannot fire after the dialog has already
        // closed.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dismissRunnable != null) {
                    handler.removeCallbacks(dismissRunnable);
                }
            }
        });

    }

    private void addCancelButton(LinearLayout buttonLayout) {
        TextView cancelBtn = createButton(getContext(), R.string.dk, cancelStyle);
        if (cancelText != null) {
            cancelBtn.setText(cancelText);
        }
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback's return value decides whether the dialog closes: true keeps it
                // open, while false or no callback dismisses it.
                if (callback == null || !callback.onCancel()) {
                    safeDismiss();
                }
            }
        });
        addButton(getContext(), buttonLayout, cancelBtn);
    }

    private void addConfirmButton(LinearLayout buttonLayout) {
        TextView confirmBtn = createButton(getContext(), R.string.l_, confirmStyle);
        if (confirmText != null) {
            confirmBtn.setText(confirmText);
        }
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule as cancel: onConfirm returning true keeps the dialog showing.
                if (callback == null || !callback.onConfirm()) {
                    safeDismiss();
                }
            }
        });
        addButton(getContext(), buttonLayout, confirmBtn);
    }

    /**
     * Create a simple button.
     */
    public TextView createButton(Context context, int textId, int buttonType) {
        // buttonType is used both as the view's style argument and as a style applied through
        // ViewUtil.
        RoundRectTextView btn = new RoundRectTextView(context, null, 0, buttonType);
        btn.setText(textId);
        btn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        com.rey.material.util.ViewUtil.applyStyle((View) btn, buttonType);
        int height = context.getResources().getDimensionPixelSize(R.dimen.fq);
        // Width 0 with weight 1 makes the buttons in a row split its width equally; the height
        // comes from a dimension resource.
        LayoutParams params = new LayoutParams(0, height, 1);
        btn.setLayoutParams(params);
        return btn;
    }

    public void addButton(Context context, LinearLayout buttonLayout, TextView button) {
        // Assumes buttonLayout holds only what this method adds: child 0 becomes a 1-pixel
        // horizontal divider and child 1 the horizontal row of buttons, both created on the first
        // call.
        if (buttonLayout.getChildCount() == 0) {
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
            View lineView = new View(context);
            lineView.setBackgroundResource(R.color.c9);
            lineView.setLayoutParams(params);
            buttonLayout.addView(lineView);
        }

        LinearLayout linearLayout;
        if (buttonLayout.getChildCount() == 1) {
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setLayoutParams(params);
            buttonLayout.addView(linearLayout);
        } else {
            linearLayout = (LinearLayout) buttonLayout.getChildAt(1);
        }

        // From the second button on, a 1-pixel vertical divider goes before it, giving e.g.
        // cancel, divider, confirm.
        if (linearLayout.getChildCount() > 0) {
            View lineView = new View(context);
            lineView.setBackgroundResource(R.color.c9);
            lineView.setLayoutParams(new LayoutParams(1, LayoutParams.MATCH_PARENT));
            linearLayout.addView(lineView);
        }

        linearLayout.addView(button);

    }

    /**
     * Replaces anything in the content area; does nothing until initView has found contentLayout.
     */
    protected void setBodyView(View view) {
        if (contentLayout != null) {
            contentLayout.removeAllViews();
            contentLayout.addView(view);
        }
    }

    protected void setBodyVisibility(int visibility) {
        if (contentLayout != null) {
            contentLayout.setVisibility(visibility);
        }
    }

    protected void setBodyHeight(int height) {
        if (contentLayout != null) {
            // Assumes contentLayout's parent is a LinearLayout, as the cast requires.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
            layoutParams.height = height;
            contentLayout.requestLayout();
        }
    }

    /**
     * T is the dialog type that build returns. The defaults show both buttons with the g2 and g3
     * styles, keep the back key enabled, allow cancelling, and block cancelling on outside touch.
     */
    public abstract static class ConfirmBuilder<T extends DialogListener> {
        protected Context context;
        private CharSequence title;
        /**
         * -1 keeps the layout's title style in initView.
         */
        private int titleStyle = -1;
        private String confirmText;
        private int confirmStyle = R.style.g2;
        private String cancelText;
        private int cancelStyle = R.style.g3;
        /**
         * 0 leaves the content area's height as laid out.
         */
        private int contentHeight;
        private int buttons = BUTTON_CONFIRM | BUTTON_CANCEL;
        private boolean backKeyEnabled = true;
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = false;
        private DialogCallback callback;


        public ConfirmBuilder(Context context) {
            this.context = context;
        }

        public abstract T build();


        public ConfirmBuilder<T> setTitle(@StringRes int title) {
            // String resources are resolved immediately with the builder's context.
            this.title = this.context.getResources().getString(title);
            return this;
        }

        public ConfirmBuilder<T> setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public ConfirmBuilder<T> setTitleStyle(int titleStyle) {
            this.titleStyle = titleStyle;
            return this;
        }

        public ConfirmBuilder<T> setContentHeight(int contentHeight) {
            this.contentHeight = contentHeight;
            return this;
        }

        public ConfirmBuilder<T> setConfirmText(@StringRes int confirmText) {
            this.confirmText = this.context.getResources().getString(confirmText);
            return this;
        }

        public ConfirmBuilder<T> setConfirmText(String confirmText) {
            this.confirmText = confirmText;
            return this;
        }

        public ConfirmBuilder<T> setConfirmStyle(int confirmStyle) {
            this.confirmStyle = confirmStyle;
            return this;
        }

        public ConfirmBuilder<T> setCancelText(int cancelText) {
            this.cancelText = this.context.getResources().getString(cancelText);
            return this;
        }


        public ConfirmBuilder<T> setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public ConfirmBuilder<T> setCancelStyle(int cancelStyle) {
            this.cancelStyle = cancelStyle;
            return this;
        }

        public ConfirmBuilder<T> setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public ConfirmBuilder<T> setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public ConfirmBuilder<T> setButtons(int buttons) {
            this.buttons = buttons;
            return this;
        }

        public ConfirmBuilder<T> setBackKeyEnabled(boolean backKeyEnabled) {
            this.backKeyEnabled = backKeyEnabled;
            return this;
        }

        public ConfirmBuilder<T> setCallback(DialogCallback callback) {
            this.callback = callback;
            return this;
        }
    }
}
