/*
 * Edits the user's nickname. The field is prefilled from the stored user, and a watcher recolors
 * the submit button as the text changes. A click runs three checks before sending the new value.
 * On success the nickname is stored locally, preferring the value the server returns, and the
 * screen closes.
 */
package com.evrodor.yeemiao.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.api.ApiRequests;
import com.evrodor.yeemiao.net.request.ApiCallback;
import com.evrodor.yeemiao.util.InputValidator;
import com.evrodor.yeemiao.util.StringUtils;
import com.evrodor.yeemiao.util.ToastUtils;
import com.evrodor.yeemiao.widget.RoundRectTextView;

public class ModifyUserNicknameActivity extends ActionBarActivity implements View.OnClickListener{
	EditText unick;
	RoundRectTextView submit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_nick);
		setTitle(R.string.user_info);
		unick=(EditText) findViewById(R.id.tv_name);
		submit=(RoundRectTextView) findViewById(R.id.submit);
		submit.setOnClickListener(this);
		unick.addTextChangedListener(inputWatcher);
		
		// The watcher is attached before the text is set, so prefilling also fires it and the
		// button starts in the matching color.
		String nickName=mUser.getNickName();
		if(nickName!=null){
			unick.setText(nickName);
		}
	}
	@Override
	public void onClick(View v) {
		final String nickname=unick.getText().toString();
		
		
		if(StringUtils.isEmpty(nickname)){
			ToastUtils.show(R.string.enter_unick);
			return;
		}
		// Checks run in order (empty, longer than 8 chars, bad characters), and the first failure
		// shows its toast and stops; for example "abcdefghi" (9 chars) is rejected here before any
		// character check.
		if(nickname.length()>8){
			ToastUtils.show(R.string.max_enter_baby_name);
			return;
		}
		if(!StringUtils.isValidUsername(nickname)){
			ToastUtils.show(R.string.incorrect_username_character);
			return;
		}
		
		ApiRequests.modifyNickname(this, nickname, new ApiCallback<ModifyUserInfoResponse>(){
			@Override
			public void onSuccess(ModifyUserInfoResponse t) {
				// Falls back to the nickname the user typed when the response carries no data, so
				// the stored value is updated either way.
				if(t.getData()!=null){
					mUser.storeNickName(t.getData().nickname);
				}else{
					mUser.storeNickName(nickname);
				}
				ToastUtils.show(ModifyUserNicknameActivity.this, R.string.modify_successful);
				finish();
			}
		});
	}
	private TextWatcher inputWatcher=new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		}
		@Override
		public void afterTextChanged(Editable s) {
			String nickname=unick.getText().toString();
			if(!InputValidator.isValidInput(nickname)){
				submit.setRectColor(getResources().getColor(R.color.gray_e3e3e3));
			}else{
				submit.setRectColor(getResources().getColor(R.color.blue_theme));
			}
		}
	};
}
