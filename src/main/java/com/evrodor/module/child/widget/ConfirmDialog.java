/*
 * Shows a message with three clickable views. Only the g6 view forwards its click to the confirm
 * listener, and a click on any of the three dismisses the dialog.
 */
package com.evrodor.module.child.widget;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evrodor.common.widget.dialog.BaseDialog;
import com.evrodor.yeemiao.R;

/**
 * 确认对话框
 */
public class ConfirmDialog extends BaseDialog implements View.OnClickListener {

    private View.OnClickListener confirmListener;

    private String message;

    public ConfirmDialog(Activity context, String message) {
        super(context, R.style.b);
        // The message can only be given here. It is applied in onCreate, and no setter changes it
        // later.
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f6);
        findViewById(R.id.iq).setOnClickListener(this);
        findViewById(R.id.go).setOnClickListener(this);
        findViewById(R.id.g6).setOnClickListener(this);
        ((TextView) findViewById(R.id.a0_)).setText(message);
    }

    public void setConfirmListener(View.OnClickListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public void onClick(View v) {
        // The confirm callback runs before safeDismiss, so it still sees the dialog open. The iq
        // and go views skip straight to dismissal.
        if (v.getId() == R.id.g6) {
            if (confirmListener != null) {
                confirmListener.onClick(v);
            }
        }
        safeDismiss();
    }
}
