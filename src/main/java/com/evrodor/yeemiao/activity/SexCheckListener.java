package com.evrodor.yeemiao.activity;

import com.evrodor.module.child.ui.ModifyBabySexActivity;

import android.widget.CompoundButton;

import com.evrodor.yeemiao.R;

/**
 * Makes the boy and girl buttons act as one group. When either becomes checked, the other is
 * unchecked, and the checked side's label turns blue while the other turns gray.
 */
class SexCheckListener implements CompoundButton.OnCheckedChangeListener {

    final ModifyBabySexActivity activity;

    SexCheckListener(ModifyBabySexActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecking the other button fires this listener again with isChecked false, and this
        // guard skips that call.
        if (isChecked) {
            activity.boyBtn.setChecked(activity.boyBtn == buttonView);
            activity.girlBtn.setChecked(activity.girlBtn == buttonView);
            int gray = activity.getResources().getColor(R.color.gray_999999);
            int blue = activity.getResources().getColor(R.color.blue_theme);
            activity.boyText.setTextColor(activity.boyBtn == buttonView ? blue : gray);
            activity.girlText.setTextColor(activity.girlBtn == buttonView ? blue : gray);
        }
    }
}
