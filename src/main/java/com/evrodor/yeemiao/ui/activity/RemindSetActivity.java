/*
 * Lets the user turn voice and vibration for push reminders on or off, saving each change through
 * the user object from getUser().
 */
package com.evrodor.yeemiao.ui.activity;

import android.os.Bundle;

import com.rey.material.widget.Switch;
import com.evrodor.yeemiao.R;

public class RemindSetActivity extends ActionBarActivity {

	private Switch vioSwitch;
	private Switch vibSwitch;
	/**
	 * Both switches share this listener, and the view id picks which setting to store; any other
	 * id stores nothing.
	 */
	private Switch.OnCheckedChangeListener onSwitch = new Switch.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(Switch view, boolean checked) {
			switch (view.getId()) {
			case R.id.vioSwitch:
				getUser().storePushVoice(checked);
				break;
			case R.id.vibSwitch:
				getUser().storePushVibration(checked);
				break;
			default:
				break;
			}
		}
	};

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
		// The listener is attached before the saved values are applied, so setChecked may call it
		// and write the same value back.
		vioSwitch.setOnCheckedChangeListener(onSwitch);
		vibSwitch.setOnCheckedChangeListener(onSwitch);
		vioSwitch.setChecked(getUser().isOpenPushVoice());
		vibSwitch.setChecked(getUser().isOpenPushVibration());
	}

}
