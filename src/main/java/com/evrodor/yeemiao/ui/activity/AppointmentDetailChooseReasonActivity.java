/*
 * Reason picker for appointment details: it fills the inherited title, reason list and warning
 * from resources, and returns the index of the chosen reason to the launching activity under code
 * 99, which serves as both the request code and the result code.
 */
package com.evrodor.yeemiao.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evrodor.yeemiao.R;

public class AppointmentDetailChooseReasonActivity extends ChooseReasonActivity {

    public static final int Choose_Reason = 99;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These are set before super.onCreate so that they are already filled in when the parent's
        // setup runs.
        titleString = getResources().getString(R.string.choose_appoint_reason_title);
        contentArr = getResources().getStringArray(R.array.choose_appoint_reason_title_arr);
        chooseWarning = getResources().getString(R.string.choose_appoint_reason_waring);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void chooseReason(String reason,Integer reasonIndex) {
        Intent resultIntent=new Intent();
        resultIntent.putExtra("reasonIndex",reasonIndex);
        // Only the index goes back, under "reasonIndex", not the reason text, and the activity is
        // not finished here.
        setResult(Choose_Reason, resultIntent);
    }

    public  static  void launch(Activity activity){
        Intent intent = new Intent(activity,AppointmentDetailChooseReasonActivity.class);
        activity.startActivityForResult(intent, Choose_Reason);
    }

}
