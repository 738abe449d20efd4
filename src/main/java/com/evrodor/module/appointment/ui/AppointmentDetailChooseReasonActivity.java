/*
 * Reason picker for cancelling an appointment. It lists reasons from a string array resource and
 * returns the chosen index as the "reasonIndex" extra with RESULT_OK.
 */
package com.evrodor.module.appointment.ui;

import android.app.Activity;
import android.content.Intent;

import com.evrodor.module.base.ui.ChooseReasonActivity;
import com.evrodor.yeemiao.R;

/**
 * 取消预约的理由
 */

public class AppointmentDetailChooseReasonActivity extends ChooseReasonActivity {
    @Override
    public String[] getReasonItems() {
        return getResources().getStringArray(R.array.a);
    }

    @Override
    protected void submitReason(String reason, int reasonIndex) {
        Intent intent = new Intent();
        // Only the index is returned, not the text; AppointmentDetailActivity reads it with a
        // default of 0.
        intent.putExtra("reasonIndex", reasonIndex);
        setResult(Activity.RESULT_OK, intent);
    }

    @Override
    public int getTitleResId() {
        return R.string.dz;
    }

    @Override
    public int getToastResId() {
        return R.string.e0;
    }

    public static void start(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, AppointmentDetailChooseReasonActivity.class), requestCode);
    }

}
