/*
 * Shows a fixed-layout tip with an optional message and closes itself when the aec view is tapped.
 */
package com.evrodor.module.child.widget;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evrodor.common.widget.dialog.BaseDialog;
import com.evrodor.yeemiao.R;

/**
 * 提示对话框
 */
public class TipDialog extends BaseDialog implements View.OnClickListener {

    private TextView messageView;
    private String message;

    public TipDialog(Context context, String message) {
        super(context, R.style.b);
        // The message is kept until onCreate, because the message view does not exist before then.
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fv);
        messageView = (TextView) findViewById(R.id.ap7);
        // A null or empty message leaves whatever text the layout defines, instead of blanking the
        // view.
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
        }
        findViewById(R.id.aec).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        safeDismiss();
    }
}
