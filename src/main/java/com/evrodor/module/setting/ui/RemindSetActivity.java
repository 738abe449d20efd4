/*
 * Lets the user choose whether push notifications use sound and vibration. Both switches share one
 * listener. It stores the changed preference on the account user, rebuilds the notification
 * channel from both switches, and sets a JPush default notification builder to match. Initial
 * states come from the stored user preferences in initSwitches.
 */
package com.evrodor.module.setting.ui;

import android.app.Notification;
import android.os.Bundle;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.rey.material.widget.Switch;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.notification.NotificationChannels;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.yeemiao.R;

public class RemindSetActivity extends ActionBarActivity{
    private Switch voiceSwitch;
    private Switch vibrationSwitch;
    /**
     * Reads both switch fields on every change, so both must be assigned before it fires.
     * initSwitches looks up both views before attaching it.
     */
    private Switch.OnCheckedChangeListener switchListener = new Switch.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(Switch view, boolean checked) {
            int id = view.getId();
            if(id == R.id.aoz) {
                AccountManager.getInstance().getUser().storePushVoice(checked);
            } else if(id == R.id.aop) {
                AccountManager.getInstance().getUser().storePushVibration(checked);
            }
            // The channel is rebuilt from the current state of both switches, not just the one
            // that changed.
            NotificationChannels.getInstance().createChannel(RemindSetActivity.this,
                    voiceSwitch.isChecked(), vibrationSwitch.isChecked());
            BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(RemindSetActivity.this);
            // Vibration only gives DEFAULT_VIBRATE, sound only gives DEFAULT_SOUND, both give
            // DEFAULT_ALL, and neither falls back to DEFAULT_LIGHTS.
            if (vibrationSwitch.isChecked() && !voiceSwitch.isChecked()) {
                builder.notificationDefaults = Notification.DEFAULT_VIBRATE;
            } else if (voiceSwitch.isChecked() && !vibrationSwitch.isChecked()) {
                builder.notificationDefaults = Notification.DEFAULT_SOUND;
            } else if (voiceSwitch.isChecked() && vibrationSwitch.isChecked()) {
                builder.notificationDefaults = Notification.DEFAULT_ALL;
            } else {
                builder.notificationDefaults = Notification.DEFAULT_LIGHTS;
            }
            JPushInterface.setDefaultPushNotificationBuilder(builder);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cx);
        setTitle(R.string.nr);
        initSwitches();
    }

    private void initSwitches() {
        voiceSwitch = findViewById(R.id.aoz);
        vibrationSwitch = findViewById(R.id.aop);

        // The listeners are attached before the stored states are applied. If setChecked reports a
        // change, the listener stores the same value again and rebuilds the channel and builder
        // from those states.
        voiceSwitch.setOnCheckedChangeListener(switchListener);
        vibrationSwitch.setOnCheckedChangeListener(switchListener);

        voiceSwitch.setChecked(AccountManager.getInstance().getUser().isOpenPushVoice());
        vibrationSwitch.setChecked(AccountManager.getInstance().getUser().isOpenPushVibration());
    }
}
