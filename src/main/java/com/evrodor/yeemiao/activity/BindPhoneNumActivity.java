/*
 * Binds a phone number to the user: the user requests a verification code, then submits the number
 * and the code together with the token returned for that code. The shared VerifyCodeManager sends
 * codes and keeps a record under code type 1. Reopening the screen while a wait is running
 * restores the number, the token and the remaining seconds, and resumes the countdown. A runnable
 * on a main-looper handler updates the code button once a second. On success the number is stored
 * on mUser, the record is cleared and the screen closes.
 */
package com.evrodor.yeemiao.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.api.ApiRequests;
import com.evrodor.yeemiao.model.api.response.NullDataResponse;
import com.evrodor.yeemiao.manager.VerifyCodeManager;
import com.evrodor.yeemiao.util.InputValidator;
import com.evrodor.yeemiao.util.ToastUtils;
import com.evrodor.yeemiao.request.core.ApiCallback;
import com.evrodor.yeemiao.widget.RoundRectTextView;

public class BindPhoneNumActivity extends ActionBarActivity implements View.OnClickListener{
	EditText pnumInput;
	EditText vCodeInput;
	RoundRectTextView vCodeBtn;
	RoundRectTextView submitBtn;
	VerifyCodeManager generator;
	/**
	 * Static, so it outlives any one instance; it posts to the main thread, where the button is
	 * updated.
	 */
	static Handler handler=new Handler(Looper.getMainLooper());
	/**
	 * Token from the last code request, sent with the bind request; it stays null if no code was
	 * requested here and no record was restored.
	 */
	String vCodeToken;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_bind_phone);
		this.setTitle(R.string.bind_phone_title);
		this.initUI();
	}
	
	private void initUI(){
		pnumInput=(EditText) findViewById(R.id.pnum);
		vCodeInput=(EditText) findViewById(R.id.validate_code);
		submitBtn=(RoundRectTextView) findViewById(R.id.submit);
		vCodeBtn=(RoundRectTextView) findViewById(R.id.validate_code_btn);
		
		submitBtn.setOnClickListener(this);
		vCodeBtn.setOnClickListener(this);
		
		pnumInput.addTextChangedListener(phoneNumWatcher);
		vCodeInput.addTextChangedListener(phoneNumWatcher);
		
		generator=VerifyCodeManager.getInstance();
		// resume a countdown still running for this code type
		VerifyCodeManager.VerifyCodeRecord vr=this.generator.getRecord(1);
		// A record counts only while it still has seconds left; an expired one leaves the fields
		// empty and the default of 60 in place.
		if(vr!=null&&vr.getWaitSeconds()>0){
			pnumInput.setText(vr.phone);
			waitSeconds=vr.getWaitSeconds();
			vCodeToken=vr.token;
			this.startCountDown();
		}
	}
	/**
	 * Attached to both fields, it only recolours the submit button. An 11-character number with a
	 * code of 4 or more characters turns it blue, while 10 and 6 leave it grey; clicks are checked
	 * separately in onClick.
	 */
	private TextWatcher phoneNumWatcher=new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			String phone=pnumInput.getText().toString();
			String vcode=vCodeInput.getText().toString();
			if(phone!=null&&phone.length()==11&&vcode!=null&&vcode.length()>=4){
				submitBtn.setRectColor(getResources().getColor(R.color.blue_theme));
			}else{
				submitBtn.setRectColor(getResources().getColor(R.color.gray_e3e3e3));
			}
		}
	};
	
	
	long waitSeconds=60;
	
	/**
	 * One tick per second: while waitSeconds is above 0 the button stays disabled, shows the count
	 * such as "5s", and reschedules itself. At 0 it re-enables the button with the "again" label
	 * and stops posting. Ticks also stop once the activity is finishing.
	 */
	Runnable waitTimeRunnable=new Runnable() {
		
		@Override
		public void run() {
			if(waitSeconds==0){
				vCodeBtn.setEnabled(true);
				vCodeBtn.setText(R.string.get_validate_code_again);
				vCodeBtn.setTextColor(getResources().getColor(R.color.blue_theme));
				vCodeBtn.setBorderColor(getResources().getColor(R.color.blue_theme));
				waitSeconds=60;
			}else{
				vCodeBtn.setEnabled(false);
				vCodeBtn.setText(String.format("%ds", waitSeconds));
				vCodeBtn.setTextColor(getResources().getColor(R.color.gray_bfbfbf));
				vCodeBtn.setBorderColor(getResources().getColor(R.color.gray_d8d8d8));
				if(!isFinishing()){
					handler.postDelayed(waitTimeRunnable, 1000);
				}
			}
			waitSeconds--;
		}
	};
	final void startCountDown(){
		// Removes any pending tick first, so a restart does not leave two ticks running.
		handler.removeCallbacks(waitTimeRunnable);
		handler.post(waitTimeRunnable);
	}
	
	private void getValidateCode(){
		final String phone=this.pnumInput.getText().toString().trim();
		if(InputValidator.isValid(phone)){
			// The button stays disabled until the manager replies; the error and too-frequent
			// replies re-enable it.
			vCodeBtn.setEnabled(false);
			generator.sendCode(this, phone, 1, new VerifyCodeManager.VerifyCodeCallback(){

				@Override
				public void waitTime(long time) {
					waitSeconds=time;
					startCountDown();
				}

				@Override
				public void error() {
					vCodeBtn.setEnabled(true);
				}

				@Override
				public void complete(String token) {
					vCodeToken=token;
					vCodeBtn.setClickable(true);
				}

				@Override
				public void frequently() {
					ToastUtils.showToast("请求验证码过于频繁，请稍后在试");
					vCodeBtn.setEnabled(true);
				}
				
			});
		}
	}
	
	/**
	 * Checks only that the number is present and exactly 11 characters long, warning about
	 * whichever check failed.
	 */
	private boolean validateName(String name){
		if(name==null||name.length()==0){
			ToastUtils.showWarning(R.string.enter_phone_num);
			return false;
		}if(name.length()!=11){
			ToastUtils.showWarning(R.string.enter_phone_num_error);
			return false;
		}
		return true;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.validate_code_btn:
				this.getValidateCode();
				break;
			case R.id.submit:
				final String phone=this.pnumInput.getText().toString();
				if(validateName(phone)){
					String vcode=this.vCodeInput.getText().toString();
					// The bind request goes out only when the number passes validateName and
					// InputValidator accepts the code.
					if(InputValidator.isValid(vcode, true)){
						ApiRequests.bindPhone(this,phone, vcode,vCodeToken, new ApiCallback<NullDataResponse>(){

							@Override
							public void onSuccess(NullDataResponse response) {
								mUser.storePhoneNumber(phone);
								// Clearing the record stops a later visit from restoring this
								// code's countdown.
								generator.clearRecord(1);
								ToastUtils.showToast(R.string.bind_phone_num_success);
								BindPhoneNumActivity.this.finish();
							}
						
						});
					}
				}
				break;
		}
	}
}
