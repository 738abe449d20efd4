/*
 * Signs a user in with a phone number and password, or through a third-party platform, then
 * prepares user data and opens MainActivity. Both routes end in the same chain. A token is stored,
 * and loadUserInfo fetches and stores the profile. If any children exist, the current child is
 * synced before goToMainActivity opens the main screen and closes this one; the other children are
 * synced afterwards. A failed request clears the user data and dismisses the loading dialog that
 * each route opens first.
 */
package com.evrodor.yeemiao.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.SP;
import com.evrodor.yeemiao.manager.ChildSyncManager;
import com.evrodor.yeemiao.manager.UmShareManager;
import com.evrodor.yeemiao.model.api.API;
import com.evrodor.yeemiao.model.api.HError;
import com.evrodor.yeemiao.model.api.ResponseListener;
import com.evrodor.yeemiao.model.api.response.LoginResponse;
import com.evrodor.yeemiao.model.api.response.UserRelativeInfoResponse;
import com.evrodor.yeemiao.util.StringUtils;
import com.evrodor.yeemiao.util.ToastMaster;
import com.evrodor.yeemiao.util.ViewUtils;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.yeemiao.widget.text.RoundRectTextView;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.common.SocializeConstants;
import com.umeng.socialize.utils.Log;

import java.util.Iterator;
import java.util.List;

/**
 * 登录功能
 * <p/>
 * 1.手机号码和密码登录
 * 2.第三方登录。微信、QQ、新浪微博
 * 3.显示【忘记密码】，跳转页面找回密码
 * 4.显示【注册】，跳转页面用户注册页面
 */
public class LoginActivity extends ActionBarActivity implements View.OnClickListener {

    /**
     * Preference key for the last phone number that passed validation and was submitted.
     */
    public static final String LAST_LOGIN_PHONE = "last.login.phone";
    /**
     * Auth type codes sent to API.thirdAuth, one per platform.
     */
    public static final int WEIBO = 0x02;
    public static final int WEIXIN = 0x03;
    public static final int QQ = 0x04;

    @BindView(R.id.login_username)
    EditText phoneNumInput;
    @BindView(R.id.login_password)
    EditText passwordInput;
    @BindView(R.id.submit)
    RoundRectTextView loginBtn;

    private UmShareManager.UmengLoginListener umLoginListener;

    /**
     * Preference store named LOGIN; within this class it holds only LAST_LOGIN_PHONE.
     */
    SP loginSp = new SP("LOGIN");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setTitle(R.string.login);
        getActionBarHost().setLeftButtonVisibility(View.INVISIBLE);
        // The auth listener is built before the UI exists, so it is ready before any auth button
        // can be clicked.
        initUmengSDK();
        initUI();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Repeats the setup after state is restored, replacing the listener built in onCreate with
        // a new one.
        initUmengSDK();
    }

    private void initUI() {
        ButterKnife.bind(this);
        // Prefills the last submitted number, or an empty string on first use. setText fires the
        // watcher that was just bound, so the button colour is computed at once.
        phoneNumInput.setText(loginSp.getString(LAST_LOGIN_PHONE, ""));
    }

    private void initUmengSDK() {
        // 友盟第三方授权登录的回调
        umLoginListener = new UmShareManager.UmengLoginListener() {
            @Override
            public void onAuthed(String source, String uid, final String nickName, SHARE_MEDIA platform) {
                // Any platform other than the three listed keeps the WEIBO code; for example,
                // SHARE_MEDIA.QQ maps to 0x04.
                int authType = WEIBO;
                if (platform == SHARE_MEDIA.SINA) {
                    authType = WEIBO;
                } else if (platform == SHARE_MEDIA.QQ) {
                    authType = QQ;
                } else if (platform == SHARE_MEDIA.WEIXIN) {
                    authType = WEIXIN;
                }

                showLoadingDialog();
                API.thirdAuth(LoginActivity.this, authType, uid, source, nickName, new ResponseListener<LoginResponse>() {
                    @Override
                    public void onSuccess(final LoginResponse data) {
                        // The platform nickname is stored before the token, and then the shared
                        // loadUserInfo chain takes over. The loading dialog stays up until that
                        // chain ends.
                        getUser().storeNickName(nickName);

                        getUser().storeToken(data.getData().token);
                        loadUserInfo();
                    }

                    @Override
                    public void onError(HError error) {
                        super.onError(error);
                        // A failed third-party login clears stored user data and closes the dialog
                        // that the auth click opened.
                        getUser().clearData();
                        dismissLoadingDialog();
                    }
                });
            }

            @Override
            public void onError(SHARE_MEDIA platform, boolean cancel) {
                // The dialog opened by the auth button is closed first. A user cancel returns
                // without a toast; otherwise the toast names the platform that failed.
                dismissLoadingDialog();
                if (cancel) {
                    return;
                }
                if (platform == SHARE_MEDIA.QQ) {
                    ToastMaster.shortToast(R.string.qq_auth_fail);
                } else if (platform == SHARE_MEDIA.WEIXIN) {
                    ToastMaster.shortToast(R.string.wechat_auth_fail);
                } else if (platform == SHARE_MEDIA.SINA) {
                    ToastMaster.shortToast(R.string.sina_auth_fail);
                }
            }
        };
        // Turns on the share library's logging and its error-code display.
        Log.LOG = true;
        SocializeConstants.SHOW_ERROR_CODE = true;
    }


    @Override
    @OnClick({R.id.login_weibo_auth, R.id.login_wechat_auth, R.id.login_qq_auth, R.id.submit,
            R.id.login_container, R.id.register_label, R.id.find_password})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                // 提交登录
                final String pnum = phoneNumInput.getText().toString();
                final String password = passwordInput.getText().toString();
                // If either check fails, the method returns before anything is saved, shown or
                // sent.
                if (!StringUtils.validatePhoneNumber(pnum)) return;
                if (!StringUtils.validatePassword(password)) return;
                // The number is saved before the request, so it is prefilled next time even if
                // this login fails.
                loginSp.putString(LAST_LOGIN_PHONE, pnum);
                showLoadingDialog();
                API.login(LoginActivity.this, pnum, password, new ResponseListener<LoginResponse>() {
                    @Override
                    public void onSuccess(LoginResponse data) {
                        getUser().storePhoneNumber(pnum);

                        getUser().storeToken(data.getData().token);
                        loadUserInfo();
                    }

                    @Override
                    public void onError(HError error) {
                        super.onError(error);
                        getUser().clearData();
                        dismissLoadingDialog();
                    }
                });
                break;
            case R.id.login_container:
                // Tapping the background container only hides the soft keyboard.
                ViewUtils.hideSoftInput(this);
                break;
            case R.id.find_password:
                // 找回密码
                ResetPwdActivity.launch(this);
                break;
            case R.id.login_weibo_auth:
                // The dialog opens before the auth flow starts. umLoginListener closes it on
                // cancel or error, and the login chain closes it after success.
                showLoadingDialog();
                // 新浪微博授权登陆
                UmShareManager.getDefault().doOauthVerify(this, SHARE_MEDIA.SINA, umLoginListener);
                break;
            case R.id.login_wechat_auth:
                showLoadingDialog();
                // 微信授权登陆
                UmShareManager.getDefault().doOauthVerify(this, SHARE_MEDIA.WEIXIN, umLoginListener);
                break;
            case R.id.login_qq_auth:
                showLoadingDialog();
                // QQ授权登陆
                UmShareManager.getDefault().doOauthVerify(this, SHARE_MEDIA.QQ, umLoginListener);
                break;
            case R.id.register_label:
                RegisterActivity.launch(this);
                break;
        }
    }

    /**
     * Runs on every change to either input and only recolours the button; it does not enable or
     * disable it.
     */
    @OnTextChanged({R.id.login_username, R.id.login_password})
    public void afterTextChanged(Editable e) {
        String name = phoneNumInput.getText().toString();
        String password = passwordInput.getText().toString();
        // Both validators get false as a second argument, unlike the submit path. The button turns
        // theme blue only when both inputs pass; otherwise it is grey.
        if (StringUtils.validatePhoneNumber(name, false) && StringUtils.validatePassword(password, false)) {
            loginBtn.setRectColor(getResources().getColor(R.color.blue_theme));
        } else {
            loginBtn.setRectColor(getResources().getColor(R.color.gray_e3e3e3));
        }
    }

    /**
     * Called once a token is stored. On success it stores the profile, then either syncs the
     * current child or, with no children, goes straight to the main screen. On failure it clears
     * the user data before the parent's error handling runs.
     */
    private void loadUserInfo() {
        API.getUserInfoRelative(this, new ResponseListener<UserRelativeInfoResponse>() {
            @Override
            public void onSuccess(UserRelativeInfoResponse data) {
                // 存储用户信息
                getUser().storeUserInfo(data.getData());

                int childCount = getUser().getChildCount();
                if (childCount > 0) {
                    // 加载当前宝宝的数据
                    loadCurrentChildData();
                } else {
                    dismissLoadingDialog();
                    goToMainActivity();
                }
            }

            @Override
            public void onError(HError error) {
                getUser().clearData();
                super.onError(error);
                dismissLoadingDialog();
            }
        });
    }

    /**
     * 加载当前宝宝的数据
     */
    private void loadCurrentChildData() {
        Child currentChild = getUser().getCurrentChild();
        // When there is no current child, the dialog is dismissed and the main screen opens
        // without a sync.
        if (currentChild != null) {
            currentChild.syncAll(new ChildSyncManager.ChildSyncListener() {
                @Override
                public void onFinish(ChildSyncManager.SyncResult syncResult) {
                    // The sync result is not inspected, so the main screen opens whether or not
                    // the sync succeeded. This happens only if this activity is not already
                    // finishing.
                    if (!isFinishing()) {
                        dismissLoadingDialog();
                        // 首先加载完当前宝宝的信息
                        goToMainActivity();
                        // 然后加载其它宝宝的信息
                        loadOtherChildIfExist();
                    }
                }
            });
        } else {
            dismissLoadingDialog();
            goToMainActivity();
        }
    }

    /**
     * 加载其它宝宝的信息
     */
    private void loadOtherChildIfExist() {
        Child currentChild = getUser().getCurrentChild();
        List<Child> allChildren = getUser().getAllChildren();
        // Runs with a current child unless the list has exactly one entry. For example, children A
        // (current), B and C leave B and C after the loop. Each of those is then synced without a
        // listener, so nothing waits for them.
        if (currentChild != null && allChildren != null && allChildren.size() != 1) {
            // 移除当前宝宝的对象，得到非当前宝宝的集合
            Iterator<Child> iterator = allChildren.iterator();
            while (iterator.hasNext()) {
                Child child = iterator.next();
                // Ids are compared with equals, so the match is by value rather than by reference.
                if (child.getId().equals(getUser().getCurrentChild().getId())) {
                    // id相等删除当前节点，最后集合中仅会留下非当前宝宝的集合
                    iterator.remove();
                }
            }
            for (int i = 0; i < allChildren.size(); i++) {
                allChildren.get(i).syncAll();
            }
        }
    }

    /**
     * Finishing removes the login screen, so pressing back from MainActivity does not return here.
     */
    private void goToMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every activity result on to UmShareManager as well as to the default handling.
        UmShareManager.getDefault().onActivityResult(requestCode, resultCode, data);
    }
}
