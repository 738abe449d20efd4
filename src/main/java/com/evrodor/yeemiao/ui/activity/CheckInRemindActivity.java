/*
 * Shows a check-in reminder for one child, chosen by the "child_id" extra, and makes that child
 * the user's current one. It closes at once if the extra is missing or the user has no such child.
 * The close and acknowledge buttons both just finish.
 */
package com.evrodor.yeemiao.ui.activity;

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

        // -1 is the default when no id was passed, so it stands for a missing extra.
        childId = getIntent().getLongExtra("child_id", -1);
        if (childId == -1) {
            finish();
            return;
        }

        Child child = getUser().getChild(childId);
        if (child == null) {
            finish();
            return;
        }


        TextView childName = (TextView) findViewById(R.id.child_name);
        TextView tips = (TextView) findViewById(R.id.tips);

        childName.setText(child.getDisplayName() + "小朋友");
        // Only an appointment codeType of 1 replaces the tip text; other values keep the layout's
        // default text.
        if(child.getAppointment().codeType == 1) {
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

        // Runs after the views are filled, so a successful reminder also switches the account's
        // current child to this one.
        getUser().switchChild(childId);
    }
}
