/*
 * Runs the login screen: a phone number and password, or a third-party authorization through
 * UmLoginManager, is exchanged with the server for a token kept in mUser. Both paths then call
 * onLoginSuccess. That method fetches user info and, when the user has children, their relative
 * info, before opening MainActivity. One non-cancelable LoadingDialog stays up across these
 * chained requests and is dismissed where the chain ends. Each failed API request clears mUser
 * data. initUmengSDK and initLoginDialog check for null, so onRestoreInstanceState can call them
 * again without replacing objects that already exist.
 */
package com.evrodor.yeemiao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.api.ApiRequests;
import com.evrodor.yeemiao.api.response.ChildRelativeInfoListResponse;
import com.evrodor.yeemiao.model.api.response.LoginResponse;
import com.evrodor.yeemiao.model.api.response.UserRelativeInfoResponse;
import com.evrodor.yeemiao.net.request.ApiCallback;
import com.evrodor.yeemiao.net.request.ApiError;
import com.evrodor.yeemiao.social.UmLoginManager;
import com.evrodor.yeemiao.util.InputValidator;
import com.evrodor.yeemiao.util.KeyboardUtil;
import com.evrodor.yeemiao.util.Logger;
import com.evrodor.yeemiao.util.ToastUtils;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.yeemiao.vo.ChildRelativeInfo;
import com.evrodor.yeemiao.widget.LoadingDialog;
import com.evrodor.yeemiao.widget.RoundRectTextView;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.common.SocializeConstants;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.utils.Log;

import java.util.List;
import java.util.Map;

/**
 * 登陆页面，处理用户手机号登陆以及第三方授权的登陆
 */
public class LoginActivity extends ActionBarActivity implements View.OnClickListener {
	EditText pnumInput;
	EditText passInput;
	RoundRectTextView loginBtn;
	LoadingDialog loginDialog;

	/**
	 * Only tints the login button, gray while either field fails its check and theme blue
	 * otherwise; clicks are still validated again in onClick.
	 */
	private TextWatcher inputWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Both fields are read on each edit, so typing in either one re-checks the pair.
			String pnum = pnumInput.getText().toString();
			String pass = passInput.getText().toString();
			if (!InputValidator.isValidPhone(pnum, false)
					|| !InputValidator.isValidPassword(pass, false)) {
				loginBtn.setRectColor(getResources().getColor(R.color.gray_e3e3e3));
			} else {
				loginBtn.setRectColor(getResources().getColor(R.color.blue_theme));
			}
		}
	};

	private UmLoginManager umLoginManager;
	private UmLoginManager.UmLoginListener umLoginListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		setTitle(R.string.login);
		// The left action-bar button is hidden, so this screen shows no back arrow.
		getActionBarHost().setLeftButtonVisibility(View.INVISIBLE);
		initUmengSDK();
		initUI();
		initLoginDialog();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Re-runs the null-guarded initializers; when onCreate already built the manager, listener
		// and dialog, these calls change nothing.
		initUmengSDK();
		initLoginDialog();
	}

	private void initUI() {
		pnumInput = (EditText) findViewById(R.id.login_username);
		passInput = (EditText) findViewById(R.id.login_password);
		loginBtn = (RoundRectTextView) findViewById(R.id.submit);

		findViewById(R.id.login_container).setOnClickListener(this);
		findViewById(R.id.register_label).setOnClickListener(this);
		findViewById(R.id.login_weibo_auth).setOnClickListener(this);
		findViewById(R.id.login_qq_auth).setOnClickListener(this);
		findViewById(R.id.login_wechat_auth).setOnClickListener(this);
		findViewById(R.id.find_password).setOnClickListener(this);

		// Prefills the stored phone number. The watchers are added afterwards, so this setText
		// does not retint the button until the next edit.
		if (!TextUtils.isEmpty(mUser.getPhoneNumber())) {
			pnumInput.setText(mUser.getPhoneNumber());
		}
		loginBtn.setOnClickListener(this);
		pnumInput.addTextChangedListener(inputWatcher);
		passInput.addTextChangedListener(inputWatcher);
	}

	private void initUmengSDK() {
		if (umLoginManager == null) {
			umLoginManager = UmLoginManager.getInstance(this);
		}
		if (umLoginListener == null) {
			// One listener is shared by the Weibo, WeChat and QQ buttons and is told the platform
			// on each callback.
			umLoginListener = new UmLoginManager.UmLoginListener() {

				@Override
				public void onStart(SHARE_MEDIA platform) {
					if (platform == SHARE_MEDIA.WEIXIN) {
						dismissLoginDialog();
					}
				}

				@Override
				public void onAuthed(final String token, final String uid, final String nickName,
						SHARE_MEDIA platform) {
					Logger.log("Login", "UmLogin onAuthed, platform:" + platform + ", nickName:"
							+ nickName + ", uid:" + uid);
					// The dialog shown for the authorization step is dismissed here and shown
					// again at the next step for the server login request.
					dismissLoginDialog();
					// Maps the platform to the int constants declared near the end of the class,
					// e.g. SHARE_MEDIA.QQ becomes QQ (4); a platform not listed keeps the initial
					// WEIBO value.
					int loginType = WEIBO;
					if (platform == SHARE_MEDIA.SINA) {
						loginType = WEIBO;
					} else if (platform == SHARE_MEDIA.QQ) {
						loginType = QQ;
					} else if (platform == SHARE_MEDIA.WEIXIN) {
						loginType = WEIXIN;
					}
					loginDialog.show();
					ApiRequests.thirdPartyLogin(
							LoginActivity.this,
							loginType,
							uid,
							token,
							nickName,
							new ApiCallback<LoginResponse>() {

								@Override
								public void onSuccess(LoginResponse response) {
									// The nickname comes from the authorization callback, not from
									// the server response; only the token is read from the
									// response.
									mUser.storeNickName(nickName);
									mUser.storeToken(response.getData().token);
									onLoginSuccess();
								}

								@Override
								public void onError(ApiError error) {
									super.onError(error);
									mUser.clearData();
									dismissLoginDialog();
								}
							});
				}

				@Override
				public void onError(Exception e, SHARE_MEDIA platform, boolean isCancel) {
					dismissLoginDialog();
					Logger.log("Login", "UmLogin onError, platform:" + platform + ", Cancel:"
							+ isCancel);
					// A cancelled authorization shows nothing; other failures show a toast chosen
					// by platform.
					if (!isCancel) {
						if (platform == SHARE_MEDIA.QQ) {
							ToastUtils.show(R.string.qq_auth_fail);
						} else if (platform == SHARE_MEDIA.WEIXIN) {
							ToastUtils.show(R.string.wechat_auth_fail);
						} else if (platform == SHARE_MEDIA.SINA) {
							ToastUtils.show(R.string.sina_auth_fail);
						}
					}
				}

			};
		}
		// Turns on the SDK's logging and error-code display each time initUmengSDK runs.
		Log.LOG = true;
		SocializeConstants.SHOW_ERROR_CODE = true;
	}

	private void initLoginDialog() {
		if (loginDialog == null) {
			loginDialog = new LoadingDialog(this);
			// The user cannot dismiss the dialog, so it stays until dismissLoginDialog is called.
			loginDialog.setCanceledOnTouchOutside(false);
			loginDialog.setCancelable(false);
		}
	}

	final void dismissLoginDialog() {
		// Skips the call when the dialog was never created, is already hidden, or the activity is
		// finishing.
		if (loginDialog != null && loginDialog.isShowing() && !isFinishing()) {
			loginDialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_label:
			SetPhonePassworActivity.launchSetPhonePassword(this);
			break;
		case R.id.submit:
			final String pnum = this.pnumInput.getText().toString();
			String pass = this.passInput.getText().toString();
			// If either check fails, no request is sent and no dialog is shown.
			if (!InputValidator.checkPhone(pnum)
					|| !InputValidator.checkPassword(pass)) {
				break;
			}
			// Opened before the request and closed only on an error or at the end of loadUserInfo
			// or loadChildrenInfo.
			this.loginDialog.show();
			ApiRequests.login(this, pnum, pass,
					new ApiCallback<LoginResponse>() {

						@Override
						public void onSuccess(LoginResponse response) {
							// The phone number is stored only after the server accepts it.
							mUser.storePhoneNumber(pnum);
							mUser.storeToken(response.getData().token);
							onLoginSuccess();
						}

						@Override
						public void onError(ApiError error) {
							super.onError(error);
							mUser.clearData();
							dismissLoginDialog();
						}
					});
			break;
		case R.id.login_container:
			KeyboardUtil.hideSoftInput(this);
			break;
		case R.id.find_password:
			SetPhonePassworActivity.launchResetPhonePassword(this);
			break;
		case R.id.login_weibo_auth:
			// Shown before authorization starts; the listener's onError or onAuthed closes it.
			loginDialog.show();
			umLoginManager.login(this, SHARE_MEDIA.SINA, umLoginListener);
			break;
		case R.id.login_wechat_auth:
			loginDialog.show();
			umLoginManager.login(this, SHARE_MEDIA.WEIXIN, umLoginListener);
			break;
		case R.id.login_qq_auth:
			loginDialog.show();
			umLoginManager.login(this, SHARE_MEDIA.QQ, umLoginListener);
			break;
		}

	}

	final void onLoginSuccess() {
		loadUserInfo();
	}

	private void loadUserInfo() {
		ApiRequests.getUserInfo(this,
				new ApiCallback<UserRelativeInfoResponse>() {

					@Override
					public void onSuccess(UserRelativeInfoResponse response) {
						mUser.storeUserInfo(response.getData());
						// With no children the chain ends here. Otherwise a second request loads
						// their relative info before MainActivity opens.
						if (mUser.getChildCount() > 0) {
							loadChildrenInfo();
						} else {
							dismissLoginDialog();
							goToMainActivity();
						}

					}

					@Override
					public void onError(ApiError error) {
						mUser.clearData();
						super.onError(error);
						dismissLoginDialog();
					}
				});
	}

	/**
	 * Collects the child ids in list order, e.g. children with ids 7 and 9 give {7, 9}. An empty
	 * or null list returns without sending a request.
	 */
	final void loadChildrenInfo() {
		List<Child> children = mUser.getAllChildren();
		if (children == null || children.size() == 0) {
			return;
		}
		long[] ids = new long[children.size()];
		for (int i = 0; i < children.size(); i++) {
			ids[i] = children.get(i).getId();
		}
		ApiRequests.getChildrenRelativeInfo(
				this,
				ids,
				false,
				new ApiCallback<ChildRelativeInfoListResponse>() {
					@Override
					public void onComplete(ChildRelativeInfoListResponse response) {
						Map<String, ChildRelativeInfo> data = response
								.getData();
						if (data != null && data.size() != 0) {
							for (String key : data.keySet()) {
								Child child = mUser.getChild(Long
										.parseLong(key));
								if (child != null) {
									child.updateRelativeInfo(data.get(key));
								}
							}
						}
					}

					@Override
					public void onSuccess(ChildRelativeInfoListResponse response) {
						dismissLoginDialog();
						Map<String, ChildRelativeInfo> data = response
								.getData();
						// An empty result shows the login_failed toast and stays on this screen.
						if (data == null || data.size() == 0) {
							ToastUtils.show(R.string.login_failed);
						} else {
							goToMainActivity();
						}
					}

					@Override
					public void onError(ApiError error) {
						mUser.clearData();
						// Shows the server's message when there is one, and the generic
						// login_failed text otherwise.
						if (error.hasMessage()) {
							super.onError(error);
						} else {
							ToastUtils.show(R.string.login_failed);
						}
						dismissLoginDialog();
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dismissLoginDialog();
	}

	/**
	 * Does not finish this activity; MainActivity.onCreate calls finishOthers to close earlier
	 * screens.
	 */
	final void goToMainActivity() {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
	}

	/**
	 * Sent as loginType to thirdPartyLogin by the onAuthed mapping.
	 */
	public static final int QQ = 4;
	public static final int WEIBO = 2;
	public static final int WEIXIN = 3;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.log("Login", "on activity result");
		try {
			// Forwards the result to the SSO handler registered for this requestCode; a null
			// handler means the result is not from an authorization.
			UMSsoHandler ssoHandler = umLoginManager.getSocialService()
					.getConfig().getSsoHandler(requestCode);
			if (ssoHandler != null) {
				ssoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
		} catch (Exception e) {

		}
	}
}
