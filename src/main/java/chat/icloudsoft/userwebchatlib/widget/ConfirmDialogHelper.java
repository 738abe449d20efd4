/*
 * show builds and displays an AlertDialog with the message, a cancel button that only closes it,
 * and a confirm button that closes it and then calls the listener.
 */
package chat.icloudsoft.userwebchatlib.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A question with cancel and confirm buttons; the listener hears the confirm.
 */
public class ConfirmDialogHelper {

    public interface OnConfirmListener {
        void onClick();
    }

    public static void show(Context context, String message, final OnConfirmListener listener) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is dismissed before the listener runs. A null listener turns
                        // confirm into a plain close.
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onClick();
                        }
                    }
                })
                .show();
    }
}
