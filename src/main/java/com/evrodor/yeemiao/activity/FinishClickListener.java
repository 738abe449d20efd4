/*
 * Closes the held activity on click: any view it is set on acts as a close button for that screen.
 */
package com.evrodor.yeemiao.activity;

import com.evrodor.module.message.ui.HospitalMsgDetailActivity;

import android.view.View;

class FinishClickListener implements View.OnClickListener {
	final HospitalMsgDetailActivity activity;

	FinishClickListener(HospitalMsgDetailActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
