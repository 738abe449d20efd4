/*
 * Wraps a confirm dialog built by IconTextDialog and routes its confirm button to an
 * OnSubmitListener. create() builds it, setOnSubmitListener may be called at any later time, and
 * close() ends it.
 */
package com.evrodor.common.widget.dialog;

import android.app.Activity;

/**
 * 提交确认对话框: 确认后通知 OnSubmitListener, 对话框留在屏幕上直到 close()
 */
public class SubmitDialog {

    private IconTextDialog dialog;
    private OnSubmitListener onSubmitListener;

    /**
     * Private, so every instance comes from create(), which fills dialog.
     */
    private SubmitDialog() {
    }

    public static SubmitDialog create(Activity activity, String text) {
        final SubmitDialog submitDialog = new SubmitDialog();
        submitDialog.dialog = new IconTextDialog.ConfirmDialogBuilder(activity)
                .setText(text)
                .setCallback(new DialogListener.DialogCallback() {
                    @Override
                    public boolean onConfirm() {
                        // The listener is read when the button is pressed, so one set after
                        // create() still takes effect. With none set, the callback's default
                        // result decides whether the dialog closes.
                        if (submitDialog.onSubmitListener != null) {
                            submitDialog.onSubmitListener.onSubmit();
                            // Kept open: the listener closes it once the submission has started.
                            return true;
                        }
                        return super.onConfirm();
                    }
                })
                .build();
        return submitDialog;
    }

    public void setOnSubmitListener(OnSubmitListener onSubmitListener) {
        this.onSubmitListener = onSubmitListener;
    }

    public void show() {
        dialog.show();
    }

    public void close() {
        dialog.safeDismiss();
    }

    public interface OnSubmitListener {
        void onSubmit();
    }
}
