/*
 * Shows a fixed layout with no message or callbacks, and closes itself when either of its two
 * clickable views is tapped.
 */
package com.evrodor.module.child.widget;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.evrodor.common.widget.dialog.BaseDialog;
import com.evrodor.yeemiao.R;

public class SimpleDialog extends BaseDialog implements View.OnClickListener {

    public SimpleDialog(Activity context) {
        super(context, R.style.b);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fx);
        findViewById(R.id.iq).setOnClickListener(this);
        findViewById(R.id.aec).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The click target is not checked, so the iq and aec views behave the same.
        safeDismiss();
    }
}
