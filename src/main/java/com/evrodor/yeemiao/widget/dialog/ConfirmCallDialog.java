/*
 * Holds an activity and two numbers that callers set before show(). showTel is the text
 * ConfirmDialog.present displays, and callTel is the number put in the tel: URI of the dial
 * intent, so the shown form and the dialled form can differ.
 */
package com.evrodor.yeemiao.widget.dialog;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.evrodor.common.widget.dialog.ConfirmDialog;

/**
 * Asks before calling: shows the number as given to setShowTel and, on confirm, opens the dialer
 * with the number given to setCallTel.
 */
public class ConfirmCallDialog {

    private final Activity activity;
    private String showTel;
    private String callTel;

    public ConfirmCallDialog(Activity activity) {
        this.activity = activity;
    }

    public void setShowTel(String showTel) {
        this.showTel = showTel;
    }

    public void setCallTel(String callTel) {
        this.callTel = callTel;
    }

    public void show() {
        ConfirmDialog.present(activity, showTel, new ConfirmDialog.Callback() {
            @Override
            public void onConfirm() {
                try {
                    // ACTION_DIAL opens the dialer with the number filled in but does not place
                    // the call. When no app handles the intent, the exception is caught and
                    // nothing opens.
                    activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + callTel)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
