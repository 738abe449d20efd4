package com.evrodor.module.base.widget;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.evrodor.common.widget.dialog.BaseDialog;
import com.evrodor.yeemiao.R;

/**
 * Dialog with a title, a message and cancel / confirm buttons. Either button closes it; the confirm
 * listener runs before the dialog is dismissed.
 */
public class ConfirmDialog extends BaseDialog implements View.OnClickListener {

    private final TextView titleView;
    private final TextView messageView;
    private final TextView confirmView;
    private View.OnClickListener confirmListener;

    public ConfirmDialog(Activity context) {
        super(context, R.style.b);
        setContentView(R.layout.dialog_base_confirm);
        titleView = (TextView) findViewById(R.id.dialog_title);
        messageView = (TextView) findViewById(R.id.dialog_message);
        confirmView = (TextView) findViewById(R.id.dialog_confirm);
        confirmView.setOnClickListener(this);
        findViewById(R.id.dialog_cancel).setOnClickListener(this);
    }

    @Override
    public void setTitle(@StringRes int titleId) {
        titleView.setText(titleId);
    }

    public void setMessage(@StringRes int messageId) {
        messageView.setText(messageId);
    }

    public void setConfirmText(@StringRes int textId) {
        confirmView.setText(textId);
    }

    public void setOnConfirmListener(View.OnClickListener listener) {
        this.confirmListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialog_confirm && confirmListener != null) {
            confirmListener.onClick(v);
        }
        dismiss();
    }
}
