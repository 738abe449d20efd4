/*
 * Builds and shows a shared confirm dialog offering to contact customer service, with the caller's
 * message as its text and the button labels and styles fixed here.
 */
package com.evrodor.module.base.camera;

import android.app.Activity;

import com.evrodor.common.widget.dialog.DialogListener;
import com.evrodor.common.widget.dialog.IconTextDialog;
import com.evrodor.yeemiao.R;

/**
 * 弹出一些比较具体的、共用的对话框
 */
public class DialogHelper {

    /**
     * 显示联系客服的对话框
     */
    public static void showContactServiceDialog(final Activity activity, String message) {
        // Each call builds a fresh dialog; only the message varies by caller, while the cancel and
        // confirm texts and styles are the same every time.
        IconTextDialog dialog = new IconTextDialog.ConfirmDialogBuilder(activity)
                .setText(message)
                .setCancelText("取消").setCancelStyle(R.style.g3)
                .setConfirmText("联系客服").setConfirmStyle(R.style.g2)
                .setCallback(new DialogListener.DialogCallback() {
                    @Override
                    public boolean onConfirm() {
                        return super.onConfirm();
                    }

                    @Override
                    public boolean onCancel() {
                        // Cancel closes the dialog: the default handling (false) dismisses it.
                        return super.onCancel();
                    }
                }).build();
        dialog.show();
    }


}
