/*
 * Extends the platform Dialog with two additions. The first is a dismiss that checks the owning
 * activity first, finding it by unwrapping the dialog's context chain. The second is a constructor
 * that writes gravity into the window attributes at creation. DialogCallback gives the dialog
 * builders one button-callback shape whose defaults let every button close the dialog.
 */
package com.evrodor.common.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.Window;
import android.view.WindowManager;

/**
 * Base of the common dialogs: a plain Dialog that can be dismissed safely after its activity has
 * gone, and the button callback the dialog builders share.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context);
    }

    public BaseDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Gravity is applied through the window attributes here, so it holds before the dialog is
     * first shown.
     */
    public BaseDialog(Context context, int theme, int gravity) {
        super(context, theme);
        // getWindow() is available as soon as the Dialog constructor returns, so the attributes
        // can be read, changed and written back before show().
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = gravity;
        window.setAttributes(params);
    }

    /**
     * Dismisses the dialog only while it shows and its activity is still alive; dismissing after
     * the activity finished would touch a window that is already gone.
     */
    public void safeDismiss() {
        if (!isShowing()) {
            return;
        }
        // A null activity, from a non-activity context, skips the liveness check, and the dialog
        // is dismissed anyway.
        Activity activity = getActivity();
        if (activity != null && (activity.isFinishing() || activity.isDestroyed())) {
            return;
        }
        dismiss();
    }

    /**
     * The activity the dialog was created for, unwrapped from the dialog's theme context; null
     * when it was created for a non-activity context.
     */
    protected Activity getActivity() {
        Context context = getContext();
        // A dialog's context is often a theme wrapper around the activity, so base contexts are
        // followed until an Activity appears. The walk ends with null at the first context that is
        // not a ContextWrapper.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Button callbacks of the dialog builders. Every default returns false, so a subclass
     * overriding nothing lets each button dismiss the dialog; true keeps the dialog open.
     */
    public abstract static class DialogCallback {

        public boolean onConfirm() {
            return false;
        }

        public boolean onBack() {
            return false;
        }

        public boolean onCancel() {
            return false;
        }

    }
}
