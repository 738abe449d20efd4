/*
 * Builds its whole view in code, with no layout file: the given names text sits above a centred OK
 * text in a padded vertical LinearLayout, and tapping OK dismisses the dialog.
 */
package com.evrodor.module.paper.widget;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrodor.common.widget.dialog.BaseDialog;

/**
 * Lists, one a line, the chosen vaccines that have no informed-consent template; its button
 * closes it (the form stays on the vaccine step).
 */
public class ConflictVaccineDialog extends BaseDialog {

    public ConflictVaccineDialog(Activity activity, String vaccineNames) {
        super(activity);
        // 16 dp turned into pixels with the screen density, so density 2.0 gives 32 px; the same
        // value pads the layout on every side and also spaces the OK text from the names.
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, pad);
        TextView namesView = new TextView(activity);
        namesView.setText(vaccineNames);
        layout.addView(namesView);
        TextView closeView = new TextView(activity);
        closeView.setText(android.R.string.ok);
        closeView.setGravity(Gravity.CENTER);
        closeView.setPadding(0, pad, 0, 0);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // safeDismiss is BaseDialog's; closing does nothing else, so the caller gets no
                // callback when the user closes the dialog.
                safeDismiss();
            }
        });
        layout.addView(closeView);
        setContentView(layout);
    }
}
