/*
 * Forwards each tap on the name screen's submit button to update, which validates and sends the
 * name.
 */
package com.evrodor.yeemiao.activity;

import com.evrodor.module.child.ui.ModifyBabyNameActivity;

import android.view.View;

class NameSubmitListener implements View.OnClickListener {

    final ModifyBabyNameActivity activity;

    NameSubmitListener(ModifyBabyNameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.update();
    }
}
