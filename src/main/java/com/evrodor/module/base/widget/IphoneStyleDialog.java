/*
 * Dialog built from a fixed layout whose single message TextView can be filled from a string
 * resource or a String, or hidden.
 */
package com.evrodor.module.base.widget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evrodor.common.widget.dialog.BaseDialog;
import com.evrodor.yeemiao.R;

public class IphoneStyleDialog extends BaseDialog {

    protected final static String TAG = "IphoneDialog";

    public IphoneStyleDialog(Activity context, int theme, int msgId) {
        super(context, theme);
        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(R.layout.ec, null);
        setContentView(rootView);
        setMessage(msgId);
    }

    public IphoneStyleDialog(Activity context) {
        // Passes -1 as the message id, so the message view starts hidden.
        this(context, R.style.e2, -1);
    }

    public void setMessage(int strid) {
        TextView message = (TextView) findViewById(R.id.a0_);
        if (message == null) {
            return;
        }
        // Resource ids are positive, so 0 or a negative value such as -1 hides the message instead
        // of setting text.
        if (strid > 0) {
            message.setText(strid);
            message.setVisibility(View.VISIBLE);
        } else {
            message.setVisibility(View.GONE);
        }
    }

    public void setMessage(String msg) {
        TextView message = (TextView) findViewById(R.id.a0_);
        if (message == null) {
            return;
        }

        // A null String hides the message, while an empty one leaves it visible.
        if (msg != null) {
            message.setText(msg);
            message.setVisibility(View.VISIBLE);
        } else
            message.setVisibility(View.GONE);
    }

}
