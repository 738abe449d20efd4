/*
 * Lets a logged-in user change their password. Two fields feed one watcher that recolors the
 * submit button. A click validates both values and then sends the stored phone number with the old
 * and new passwords. On success the session is ended, the activity stack is cleared and the login
 * screen is opened, so the user has to sign in again.
 */
package com.evrodor.yeemiao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.api.ApiRequests;
import com.evrodor.yeemiao.model.api.response.NullDataResponse;
import com.evrodor.yeemiao.net.request.ApiCallback;
import com.evrodor.yeemiao.util.InputValidator;
import com.evrodor.yeemiao.util.ToastUtils;
import com.evrodor.yeemiao.widget.RoundRectTextView;

public class ModifyPasswordActivity extends ActionBarActivity implements View.OnClickListener{
	EditText oldInput;
	EditText newInput;
	RoundRectTextView submit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_password);
		setTitle(R.string.reset_pw);
		oldInput=(EditText) findViewById(R.id.old_password);
		newInput=(EditText) findViewById(R.id.new_password);
		submit=(RoundRectTextView) findViewById(R.id.submit);
		submit.setOnClickListener(this);
		
		// Both fields share one watcher, which rereads both inputs on every edit, so the button
		// color reflects the pair rather than only the field just changed.
		oldInput.addTextChangedListener(inputWatch);
		newInput.addTextChangedListener(inputWatch);
	}
	@Override
	public void onClick(View v) {
		String oldPwd=oldInput.getText().toString();
		String newPwd=newInput.getText().toString();
		// An invalid password in either field ends the click quietly; no request is sent and no
		// message is shown here.
		if(!InputValidator.isValidPassword(oldPwd)){
			return;
		}
		if(!InputValidator.isValidPassword(newPwd)){
			return;
		}
		
		ApiRequests.modifyPassword(this, mUser.getPhoneNumber(), oldPwd, newPwd, new ApiCallback<NullDataResponse>(){
			@Override
			public void onSuccess(NullDataResponse t) {
				ToastUtils.show(R.string.modify_successful);
				// Logout runs before the stack is cleared and LoginActivity starts, so the stored
				// user state is already reset when the login screen opens.
				mUser.onLogout();
				getActivityStack().clearAll();
				startActivity(new Intent(ModifyPasswordActivity.this,LoginActivity.class));
			}
		});
	}
	private TextWatcher inputWatch=new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		@Override
		public void afterTextChanged(Editable s) {
			String oldPwd=oldInput.getText().toString();
			String newPwd=newInput.getText().toString();
			if(InputValidator.isValidInput(oldPwd,false)
					&&InputValidator.isValidInput(newPwd,false)){
				// Only the color changes; the button stays clickable either way, and onClick runs
				// its own password checks.
				submit.setRectColor(getResources().getColor(R.color.blue_theme));
			}else{
				submit.setRectColor(getResources().getColor(R.color.gray_e3e3e3));
			}
		}
	};
}
