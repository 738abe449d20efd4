/*
 * Shows a reminder screen for one child, named by the "child_id" intent extra, and closes at once
 * if that child can't be found. It fills in the child's name and, for one appointment code type, a
 * check-in hint. Both buttons just close the screen. Once the screen is shown, the account's
 * current child becomes this one.
 */
package com.evrodor.yeemiao.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evrodor.yeemiao.R;
import com.evrodor.module.base.model.vo.Child;

public class CheckInRemindActivity extends BaseActivity {

    private long childId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_in_remind);

        // -1 is the fallback for a missing extra, so an intent without an id takes the finish path
        // below. The else branches keep the rest of onCreate from running after finish().
        childId = getIntent().getLongExtra("child_id",-1);
        if(childId == -1){
            finish();
        }else{
            Child child = mUser.getChild(childId);
            if(child == null){
                finish();
            }else{
                TextView childName = (TextView) findViewById(R.id.child_name);
                TextView tips = (TextView) findViewById(R.id.tips);
                childName.setText(child.getDisplayName() + "小朋友");
                // For any code type other than 1, the tips text set in the layout stays as it is.
                if(child.getAppointment().codeType == 1){
                    tips.setText("预约时间到，请及时到登记处扫码签到!");
                }
                findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                findViewById(R.id.i_know).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                // Runs only after the views are set up, so an unknown id never changes the current
                // child.
                mUser.switchChild(childId);
            }
        }


    }
}
