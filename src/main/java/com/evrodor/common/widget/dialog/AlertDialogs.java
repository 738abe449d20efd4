/*
 * Shows a dialog with a title and a phone number, and on the confirm view opens the phone dialer
 * with that number. Instances are built only through showDialog, which keeps the latest one in a
 * static field so dismissDialog can close it later for a given activity; showHotline is a shortcut
 * with fixed text.
 */
package com.evrodor.common.widget.dialog;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evrodor.common.util.StringUtils;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.yeemiao.R;

/**
 * <p>
 * 确认后，打电话的AlertDialogs
 */

public class AlertDialogs extends BaseDialog implements View.OnClickListener{

    /**
     * Raw number as passed in; onClick strips it before dialing.
     */
    private String phoneNumber;
    /**
     * The dialog on screen, kept so dismissDialog can close it from outside.
     */
    private static AlertDialogs showingDialog;

    private AlertDialogs(Context context, String title, String phoneNumber){
        super(context, R.style.b);
        setContentView(R.layout.e_);
        TextView titleView = (TextView) this.findViewById(R.id.rz);
        TextView tvDialogsPhone = (TextView) this.findViewById(R.id.ac4);
        this.findViewById(R.id.gl).setOnClickListener(this);
        this.findViewById(R.id.aec).setOnClickListener(this);
        titleView.setText(title);
        tvDialogsPhone.setText(phoneNumber);
        this.phoneNumber = phoneNumber;
    }

    /**
     * Each call replaces the stored reference, so only the most recent dialog can be closed by
     * dismissDialog.
     */
    public static void showDialog(Context context, String title, String phoneNumber) {
        AlertDialogs dialog = new AlertDialogs(context, title, phoneNumber);
        dialog.show();
        showingDialog = dialog;
    }

    /**
     * Closes the dialog shown for this activity, if any.
     */
    public static void dismissDialog(Activity activity) {
        // Nothing happens when the stored dialog belongs to another activity; the field is cleared
        // only after a match.
        if (showingDialog != null && showingDialog.getOwnerActivity() == activity) {
            showingDialog.safeDismiss();
            showingDialog = null;
        }
    }

    public static void showHotline(Activity activity) {
        showDialog(activity, "示例服务热线", "400-555-0100");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.aec) {
            if (TextUtils.isEmpty(phoneNumber)) {
                ToastUtils.showToast("无法拨号,请稍后再试！");
            } else {
                try {
                    // Dashes and invisible characters are removed so the tel: URI holds only the
                    // number, e.g. "12-34" becomes "1234"; ACTION_DIAL opens the dialer without
                    // placing the call.
                    String phoneNumber = this.phoneNumber.replaceAll("-", "");
                    phoneNumber = StringUtils.removeInvisibleChars(phoneNumber);
                    Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
                    getContext().startActivity(callIntent);
                } catch (ActivityNotFoundException activityException) {
                    activityException.printStackTrace();
                }
            }
        }
        // Reached for every click, including the other button.
        safeDismiss();
    }
}
