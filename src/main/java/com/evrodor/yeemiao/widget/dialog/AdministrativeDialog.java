/*
 * Builds a bottom-anchored sheet of two centred text rows inside a white vertical LinearLayout.
 * The first row starts the quick question through PublishDocActivity.startQuickAsk and then closes
 * the sheet; the second row only closes it. Every row comes from the static row helper, so adding
 * a choice takes one more root.addView(row(...)) call with its own listener.
 */
package com.evrodor.yeemiao.widget.dialog;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrodor.module.doctor.ui.PublishDocActivity;
import com.evrodor.yeemiao.R;

/**
 * The doctor list's "ask a question" choice: the section (科室) the question goes to. The vaccination
 * section ("接种咨询") is the one the quick question asks in; picking it opens the quick question.
 */
public class AdministrativeDialog extends BaseDialog {

    public AdministrativeDialog(Activity context) {
        super(context, R.style.BaseDialog, Gravity.BOTTOM);
        // A tap outside the sheet closes it, just as the cancel row does.
        setCanceledOnTouchOutside(true);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(context.getResources().getColor(android.R.color.white));
        root.addView(row(context, "接种咨询", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PublishDocActivity.startQuickAsk(AdministrativeDialog.this.context);
                close();
            }
        }));
        root.addView(row(context, "取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        }));
        setContentView(root);
    }

    /**
     * Padding is 16dp converted to pixels by the screen density, e.g. 16 × 2.0 = 32px on each side
     * at density 2; the int cast drops any fraction.
     */
    private static TextView row(Activity context, String text, View.OnClickListener listener) {
        TextView row = new TextView(context);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        row.setGravity(Gravity.CENTER);
        row.setText(text);
        row.setOnClickListener(listener);
        return row;
    }
}
