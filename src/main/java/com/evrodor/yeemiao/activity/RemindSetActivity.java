/*
 * Shows two switches for notification sound and vibration, sets their starting state from the
 * inherited mUser in initUI, and writes each later toggle back to mUser through one shared
 * listener.
 */
package com.evrodor.yeemiao.activity;

import android.os.Bundle;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.widget.materialdesign.view.Switch;

/**
 * @description: 提醒设置
 */
public class RemindSetActivity extends ActionBarActivity {

    private Switch vioSwitch;
    private Switch vibSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.remind_setting);
        setTitle(R.string.remind_set);
        initUI();
    }

    private void initUI() {
        vioSwitch = (Switch) findViewById(R.id.vioSwitch);
        vibSwitch = (Switch) findViewById(R.id.vibSwitch);

        vioSwitch.setOnCheckedChangeListener(onSwitch);
        vibSwitch.setOnCheckedChangeListener(onSwitch);

        vioSwitch.setChecked(mUser.isOpenPushVoice());
        vibSwitch.setChecked(mUser.isOpenPushVibration());

    }

    private Switch.OnCheckedChangeListener onSwitch = new Switch.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(Switch aSwitch, boolean isChecked) {
            // Dispatches on the view id so one listener serves both switches; any other id falls
            // through and nothing is stored.
            switch (aSwitch.getId()) {
                case R.id.vioSwitch:
                    mUser.storePushVoice(isChecked);
                    break;
                case R.id.vibSwitch:
                    mUser.storePushVibration(isChecked);
                    break;
            }
        }
    };
}
