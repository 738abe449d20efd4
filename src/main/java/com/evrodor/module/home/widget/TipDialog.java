/*
 * Dialog that shows the message passed to its constructor in one text view and closes through
 * safeDismiss when the other view is clicked.
 */
package com.evrodor.module.home.widget;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evrodor.common.widget.dialog.BaseDialog;
import com.evrodor.yeemiao.R;

public class TipDialog extends BaseDialog {

    private String message;

    public TipDialog(Activity context, String message) {
        super(context);
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f8);
        // The message is applied here rather than in the constructor because the views exist only
        // after setContentView.
        TextView tipTextView = findViewById(R.id.ju);
        tipTextView.setText(message);
        findViewById(R.id.iq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                safeDismiss();
            }
        });
    }
}
