/*
 * Submits the selected gender on tap: 1 when the boy button is checked, otherwise 0, even when
 * neither button is checked.
 */
package com.evrodor.yeemiao.activity;

import com.evrodor.module.child.ui.ModifyBabySexActivity;

import android.view.View;

class SexSubmitListener implements View.OnClickListener {

    final ModifyBabySexActivity activity;

    SexSubmitListener(ModifyBabySexActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.updateChildGender(activity.boyBtn.isChecked() ? 1 : 0);
    }
}
