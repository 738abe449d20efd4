/*
 * Reminder screen without a status bar for one child, opened with a childId intent extra. onCreate
 * checks the id and the child, shows the child's name, and swaps in a scan-to-check-in tip when
 * the child's appointment has code type 1. It then wires two views that both close the screen and
 * finally makes that child the account's current child.
 */
package com.evrodor.module.message.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.appointment.AppointmentRepository;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.player.ui.PlayerControllerActivity;
import com.evrodor.yeemiao.R;

/**
 * 签到提醒
 */
public class CheckInRemindActivity extends PlayerControllerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setNoStatusBar(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.an);
        Intent intent = getIntent();
        // -1 marks a missing extra; both that value and an unknown child leave through handleExit
        // before any view is touched.
        long childId = intent.getLongExtra("childId", -1L);
        if (childId == -1) {
            handleExit();
            return;
        }
        Child child = AccountManager.getInstance().getUser().getChild(childId);
        if (child == null) {
            handleExit();
            return;
        }
        TextView childNameView = findViewById(R.id.hx);
        TextView tipView = findViewById(R.id.agm);
        childNameView.setText(String.format("%s小朋友", child.getDisplayName()));
        // Any other code type keeps the tip text set in the layout.
        if(AppointmentRepository.getInstance().getAppointment(childId).getCodeType() == 1){
            tipView.setText("预约时间到，请及时到登记处扫码签到!");
        }
        findViewById(R.id.ir).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.sb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Runs last, only after the child has been confirmed to exist.
        AccountManager.getInstance().getUser().switchChild(childId);
    }

    @Override
    public void onBackPressed() {
        handleExit();
    }
}
