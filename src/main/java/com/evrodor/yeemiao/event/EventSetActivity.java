package com.evrodor.yeemiao.event;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Switch;

/**
 * The event settings screen: one switch that turns the live display of analytics events on the
 * main screen on or off.
 */
public class EventSetActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Switch enabled = new Switch(this);
        enabled.setText("Show analytics events");
        enabled.setChecked(AppEventBusManager.getInstance().isEnabled());
        enabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppEventBusManager.getInstance().setEnabled(isChecked);
            }
        });
        setContentView(enabled);
    }
}
