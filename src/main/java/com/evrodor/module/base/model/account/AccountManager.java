/*
 * Runs the signed-in account's lifecycle from one shared instance: each login flow calls UserApi,
 * stores the returned token, and then finishes login by loading user info and the child list.
 * Logout tears the same state down. Every login path ends in finishLogin, which reports success
 * only after the child list is saved and clears the user's data on any failure. Shared state is
 * the single User in currentUser plus a lazily created preferences store for the last phone, the
 * third-party auth type and the privacy-agreement stamp. When a response offers several accounts,
 * the caller's IndexedValueHolder receives a LoginDataHolder, and login finishes only when
 * setValue is called.
 */
package com.evrodor.module.base.model.account;

import android.app.Activity;
import android.webkit.WebStorage;

import okhttp3.Response;

import cn.jpush.android.api.JPushInterface;

import com.evrodor.common.storage.PrefixedPreferences;
import com.evrodor.common.util.DateUtils2;
import com.evrodor.module.base.YeemiaoApp;
import com.evrodor.module.base.analytics.EventBuilder;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.ApiListener;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.TokenResponse;
import com.evrodor.module.base.model.event.AppEvent;
import com.evrodor.module.base.model.db.DBChild;
import com.evrodor.module.base.model.db.DBFactory;
import com.evrodor.module.base.model.grow.ApiCallback;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.alarm.week.AlarmClockManager;
import com.evrodor.module.base.model.child.ChildApi;
import com.evrodor.module.base.model.child.MultiTaskLoader;
import com.evrodor.module.base.model.config.AppConfig;
import com.evrodor.module.base.model.config.DeviceInfo;
import com.evrodor.module.base.model.grow.event.PointRepository;
import com.evrodor.module.base.model.messaging.MessageApi;
import com.evrodor.module.base.model.occurrecord.OccurRecordCache;
import com.evrodor.module.base.model.verifycode.VerifyCodeManager;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.vo.LoginData;
import com.evrodor.module.base.model.vo.Token;
import com.evrodor.module.base.model.vo.User;
import com.evrodor.module.base.model.vo.UserHomePageInfo;
import com.evrodor.module.base.model.vo.UserInfo;
import com.evrodor.module.base.model.vo.UserSettingsInfo;
import com.evrodor.module.player.PlayerManager;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Results arrive only through callbacks that change currentUser, so the order of login and logout
 * steps matters more than return values, which are all void.
 */
public class AccountManager {

    /**
     * Public and non-final so callers can compare onFail codes with them: CODE_UNREGISTERED is
     * sent when password login fails with server code 011, and CODE_INVALID_CODE when third-party
     * login fails with server code 1006.
     */
    public static int CODE_UNREGISTERED = 8;
    public static int CODE_INVALID_CODE = 10;
    /**
     * 获取用户数据失败的错误码
     */
    private static int CODE_USER_INFO_FAILED = 1;
    /**
     * 登录错误的错误码
     */
    private static int CODE_LOGIN_ERROR = 2;
    /**
     * 未找到账号信息的错误码
     */
    private static int CODE_NO_ACCOUNT = 3;
    /**
     * Used when password login fails with any server code other than the unregistered one, and
     * when a ticket login returns no token.
     */
    private static int CODE_THIRD_AUTH_FAILED = 4;
    /**
     * Reported only by loginWithTicket when its request fails.
     */
    private static int CODE_NETWORK_ERROR = 5;
    /**
     * 验证失败的错误码
     */
    private static int CODE_VERIFY_FAILED = 6;
    /**
     * 登录被拒绝或者服务器出错的错误码
     */
    private static int CODE_LOGIN_REJECTED = 7;
    /**
     * 绑定手机号失败的错误码
     */
    private static int CODE_BIND_FAILED = 12;
    /**
     * 发送验证码失败
     */
    private static int CODE_SEND_FAILED = 13;
    /**
     * Compared with the server code in loginWithPhone's error handler; a match maps to
     * CODE_UNREGISTERED with a null message.
     */
    private static final String SERVER_CODE_NO_ACCOUNT = "011";
    /**
     * Key passed to registerListener when a login response needs the caller to pick or bind an
     * account; it is never passed to onFail.
     */
    private static final int CODE_SESSION_INVALID = 2;

    private static final String SERVER_CODE_VERIFY_EXPIRED = "1006";

    /**
     * Not created in the constructor; read it only through getPrefs, which creates it on first
     * use.
     */
    private PrefixedPreferences prefs;
    /**
     * The only User this manager holds: it is assigned once in the constructor and afterwards only
     * filled or cleared, so references handed out by getUser stay current.
     */
    private User currentUser;
    /**
     * Keys inside the LOGIN-prefixed store; renaming one leaves values already saved under the old
     * key unread.
     */
    private final String lastLoginPhoneKey = "last.loginWithUserInfo.phone";
    private final String lastThirdAuthKey = "last_login_thirdauth";

    private final String privacyAgreementKey = "last.modified.privacy.agreement";

    /**
     * Private so the only instance comes from InstanceHolder.
     */
    private AccountManager() {
        this.currentUser = new User();
    }

    /**
     * Always returns the instance built by InstanceHolder; the static callbacks below also reach
     * the manager this way.
     */
    public static AccountManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Returns the same User for the whole life of the manager; after logout that object is
     * cleared, not replaced.
     */
    public User getUser() {
        return this.currentUser;
    }

    /**
     * Creates the store under the monitor so two threads cannot each build one; the return after
     * the block reads the field already set inside it.
     */
    private PrefixedPreferences getPrefs() {
        synchronized (this) {
            if (prefs == null) {
                prefs = new PrefixedPreferences("LOGIN");
            }
        }
        return prefs;
    }

    /**
     * Returns an empty string when nothing has been saved; loginWithPhone and
     * loginWithTicketAndSave save the phone before their requests, so a failed attempt still
     * updates it.
     */
    public String getLastLoginPhone() {
        return getPrefs().getString(lastLoginPhoneKey, "");
    }

    private void saveLastLoginPhone(String phone) {
        getPrefs().putString(lastLoginPhoneKey, phone);
    }

    /**
     * Returns -1 when nothing has been saved; finishLogin saves the registerType of every loaded
     * user info, not only for third-party logins.
     */
    public int getLastThirdAuthType() {
        return getPrefs().getInt(lastThirdAuthKey, -1);
    }

    private void saveLastThirdAuthType(int thirdAuthType) {
        getPrefs().putInt(lastThirdAuthKey, thirdAuthType);
    }

    /**
     * Hold the formatted last-modified value last recorded by checkPrivacyAgreementUpdate.
     */
    private String getLastPrivacyAgreement() {
        return getPrefs().getString(privacyAgreementKey, "");
    }

    private void saveLastPrivacyAgreement(String result) {
        getPrefs().putString(privacyAgreementKey, result);
    }

    /**
     * 加载用户的设置
     */
    public void loadUserSettings(final ResultCallback<UserSettingsInfo> callback) {
        // The anonymous subclass has an empty body, so all result handling comes from ApiCallback
        // wrapping the caller's callback.
        UserApi.getUserSettings(new ApiCallback<UserSettingsInfo>(callback) {
        });
    }

    /**
     * Sends the agreement flag to the settings endpoint only; the locally stored agreement stamp
     * is left as it is.
     */
    public void updatePrivacyAgreement(boolean agree, final ResultCallback<Void> callback) {
        UserApi.updateUserSettings(agree, new ApiCallback<Void>(callback) {
        });
    }

    /**
     * Set while a device registration is in flight and cleared in both callbacks, so overlapping
     * calls to uploadJpushToken send one request at a time.
     */
    private boolean jpushRegistering;

    public void uploadJpushToken() {
        if (jpushRegistering) {
            // 防止重复请求的问题
            return;
        }
        // Only a user with a user id, that is one who is logged in, registers the device.
        if (currentUser.getUserId() != null) {
            final String registrationId = JPushInterface.getRegistrationID(YeemiaoApp.getInstance());
            // Registers when the push registration id differs from the stored token or the stored
            // one has expired; a null id sends nothing. Example: stored X and current Y sends a
            // request, while stored X, current X and not expired sends none.
            if (registrationId != null && (!registrationId.equals(currentUser.getJpushToken()) || currentUser.isJpushTokenExpired())) {
                jpushRegistering = true;
                MessageApi.registerDevice(null, registrationId, DeviceInfo.getDeviceId(), new TypedApiCallback<Void>() {
                    @Override
                    public void onSuccess(ApiResponse<Void> response) {
                        jpushRegistering = false;
                        // The token is stored only on success, so after a failure the next call
                        // sees a mismatch again and retries.
                        currentUser.storeJpushToken(registrationId);
                    }

                    @Override
                    public void onError(ApiException e) {
                        jpushRegistering = false;
                    }
                });
            }
        }
    }

    /**
     * Exchanges third-party credentials for a token, then hands off to finishLogin, which gives
     * the caller the final result.
     */
    public void loginWithThirdParty(int type, String accessToken, String openid, String nickName, String gender, final ResultCallback<Void> callback) {
        UserApi.thirdAuth(type, accessToken, openid, nickName, gender, new TypedApiCallback<Token>() {
            @Override
            public void onSuccess(ApiResponse<Token> response) {
                try {
                    // An exception here, for example from null response data, becomes
                    // CODE_LOGIN_ERROR for the caller.
                    currentUser.storeToken(response.getData().token);
                    finishLogin(callback);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onFail(CODE_LOGIN_ERROR, "登录失败,请重试~");
                    }
                }
            }

            @Override
            public void onError(ApiException e) {
                try {
                    // Clears any partial login state before reporting; server code 1006 maps to
                    // CODE_INVALID_CODE with no message, and every other code maps to
                    // CODE_LOGIN_ERROR with the server's detail.
                    currentUser.clearAllData();
                    if (callback != null) {
                        if ("1006".equals(e.getCode())) {
                            callback.onFail(CODE_INVALID_CODE, null);
                        } else {
                            callback.onFail(CODE_LOGIN_ERROR, e.getDetail());
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Verifies phone and code; the callback is an IndexedValueHolder so the flow can pause when
     * the response marks the phone number as not available and wait for an account id.
     */
    public void loginWithPhoneCode(String phone, String authCode, String pushId, int deviceType, String deviceCode, String appVersion, String channel, String areaNo, final IndexedValueHolder<Void> callback) {
        UserApi.bindMobileV2(phone, authCode, pushId, deviceType, deviceCode, appVersion, channel, areaNo, new TypedApiCallback<LoginData>() {
            @Override
            public void onSuccess(ApiResponse<LoginData> response) {
                LoginData loginData = response.getData();
                // A null response or zero accounts fails with CODE_VERIFY_FAILED; on this branch
                // and the holder branch callback is dereferenced without a null check, so callers
                // must pass one.
                if (loginData != null && loginData.getUserAccountCount() != 0) {
                    if (loginData.isPhoneNumberAvailable()) {
                        try {
                            // Direct branch: the first account's token is stored, clearCachedToken
                            // and addPoints run, and then finishLogin completes the login.
                            LoginData.UserAccount account = loginData.getUserAccount(0);
                            currentUser.storeToken(account.token);
                            VerifyCodeManager.getInstance().clearCachedToken(1);
                            PointRepository.getInstance().addPoints(new int[]{4});
                            finishLogin(callback);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Waiting branch: the holder exposes the LoginData, and a setValue call
                        // with an account id sends thirdBindAccount for that account, whose token
                        // then goes through the same steps as the direct branch.
                        LoginDataHolder holder = new LoginDataHolder() {
                            @Override
                            public LoginData getLoginData() {
                                return loginData;
                            }

                            @Override
                            public void setValue(String accountId) {
                                UserApi.thirdBindAccount(phone, deviceType, deviceCode, appVersion, channel, accountId, areaNo, new TypedApiCallback<Token>() {
                                    @Override
                                    public void onSuccess(ApiResponse<Token> response) {
                                        try {
                                            currentUser.storeToken(response.getData().token);
                                            VerifyCodeManager.getInstance().clearCachedToken(1);
                                            PointRepository.getInstance().addPoints(new int[]{4});
                                            finishLogin(callback);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onError(ApiException e) {
                                        try {
                                            if (callback != null) {
                                                // A failed bind reports CODE_LOGIN_REJECTED; nothing
                                                // is cleared because this flow has stored no token
                                                // yet.
                                                callback.onFail(CODE_LOGIN_REJECTED, e.getDetail());
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                });
                            }
                        };
                        // Registered under CODE_SESSION_INVALID; nothing more happens until
                        // setValue is called.
                        callback.registerListener(CODE_SESSION_INVALID, holder);
                    }
                } else {
                    callback.onFail(CODE_VERIFY_FAILED, "登录验证失败,请重试");
                }
            }

            @Override
            public void onError(ApiException e) {
                try {
                    if (callback != null) {
                        // Any error from the verification request reports CODE_VERIFY_FAILED with
                        // the server's detail.
                        callback.onFail(CODE_VERIFY_FAILED, e.getDetail());
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * The account count picks the path: 0 fails with CODE_NO_ACCOUNT, 1 logs in directly, and more
     * than 1 needs an IndexedValueHolder callback so handleLoginAccounts can offer the choice; any
     * other callback gets CODE_LOGIN_ERROR.
     */
    public void loginWithPhone(String phone, String password, final ResultCallback<Void> callback) {
        saveLastLoginPhone(phone);
        UserApi.loginByPassword(phone, password, new TypedApiCallback<LoginData>() {
            @Override
            public void onSuccess(ApiResponse<LoginData> response) {
                try {
                    LoginData loginData = response.getData();
                    if (loginData.getUserAccountCount() == 0) {
                        callback.onFail(CODE_NO_ACCOUNT, "未获取到账号信息");
                    } else if (loginData.getUserAccountCount() == 1) {
                        LoginData.UserAccount account = loginData.getUserAccount(0);
                        currentUser.storeToken(account.token);
                        PointRepository.getInstance().addPoints(new int[]{4});
                        // Same order as the single-account branch of handleLoginAccounts: store
                        // the token, add points, clear the cached token, then finishLogin.
                        VerifyCodeManager.getInstance().clearCachedToken(6);
                        finishLogin(callback);
                    } else if (callback instanceof IndexedValueHolder) {
                        handleLoginAccounts(response, (IndexedValueHolder<Void>) callback);
                    } else {
                        callback.onFail(CODE_LOGIN_ERROR, "登录失败,请重试");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ApiException e) {
                try {
                    // Clears local user data before reporting; 011 becomes CODE_UNREGISTERED with
                    // a null message so callers can branch on it.
                    currentUser.clearAllData();
                    if (callback != null) {
                        if (SERVER_CODE_NO_ACCOUNT.equals(e.getCode())) {
                            callback.onFail(CODE_UNREGISTERED, null);
                        } else {
                            callback.onFail(CODE_THIRD_AUTH_FAILED, e.getDetail());
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Exchanges a ticket for a token; unlike loginWithTicketAndSave it does not save the phone,
     * and its listener gets a TokenResponse rather than LoginData, so there is no account choice.
     */
    public void loginWithTicket(String phone, String ticket, String areaNo, final ResultCallback<Void> callback) {
        UserApi.getLoginToken(phone, ticket, areaNo, new ApiListener<TokenResponse>() {
            @Override
            public void onSuccess(TokenResponse response) {
                try {
                    // Both the data and its token must be present or CODE_THIRD_AUTH_FAILED is
                    // reported; the cached token is cleared before the new one is stored and
                    // finishLogin starts.
                    if (response.getData() != null && response.getData().token != null) {
                        VerifyCodeManager.getInstance().clearCachedToken(3);
                        currentUser.storeToken(response.getData().token);
                        finishLogin(callback);
                    } else {
                        if (callback != null) {
                            callback.onFail(CODE_THIRD_AUTH_FAILED, "登录验证失败,请重试");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ApiException e) {
                try {
                    if (callback != null) {
                        // Any request error reports CODE_NETWORK_ERROR, and local data is left
                        // untouched.
                        callback.onFail(CODE_NETWORK_ERROR, e.getDetail());
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Saves the phone first, then logs in by verification code; account choice and errors go
     * through LoginResultCallback.
     */
    public void loginWithTicketAndSave(String phone, String ticket, String areaNo, IndexedValueHolder<Void> callback) {
        saveLastLoginPhone(phone);
        UserApi.loginByVcode(phone, ticket, areaNo, new LoginResultCallback(callback));
    }

    /**
     * Operator-token login through LoginResultCallback, so its outcomes match
     * loginWithTicketAndSave.
     */
    public void loginWithToken(String token, IndexedValueHolder<Void> callback) {
        UserApi.loginByOperatorToken(token, new LoginResultCallback(callback));
    }

    /**
     * Calls unbindAccount for the account with type 3; on success refreshUserInfo reloads
     * currentUser and gives the caller the result.
     */
    public void requestSmsCode(String account, final ResultCallback<Void> callback) {
        UserApi.unbindAccount(null, account, 3, new TypedApiCallback<Void>() {
            public void onSuccess(ApiResponse<Void> response) {
                refreshUserInfo(callback);
            }

            @Override
            public void onError(ApiException e) {
                try {
                    if (callback != null) {
                        // Failure reports CODE_SEND_FAILED with the server's detail.
                        callback.onFail(CODE_SEND_FAILED, e.getDetail());
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends LoginData responses to handleLoginAccounts and errors to handleLoginError for the code
     * and operator-token logins.
     */
    private class LoginResultCallback extends TypedApiCallback<LoginData> {

        IndexedValueHolder<Void> callback;

        LoginResultCallback(IndexedValueHolder<Void> callback) {
            this.callback = callback;
        }

        @Override
        public void onError(ApiException e) {
            handleLoginError(e, callback);
        }

        @Override
        public void onSuccess(ApiResponse<LoginData> response) {
            handleLoginAccounts(response, callback);
        }
    }

    /**
     * Any login error clears local user data and reports CODE_NO_ACCOUNT with the server's detail,
     * whatever the server code.
     */
    private void handleLoginError(ApiException e, IndexedValueHolder<Void> callback) {
        try {
            currentUser.clearAllData();
            if (callback != null) {
                callback.onFail(CODE_NO_ACCOUNT, e.getDetail());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Chooses by account count: null data or 0 accounts fail with CODE_NO_ACCOUNT, 1 stores that
     * token and finishes, and 2 or more register a LoginDataHolder. Example: with three accounts
     * the holder returns that LoginData, and setValue with one account's token logs in as that
     * account.
     */
    private void handleLoginAccounts(ApiResponse<LoginData> response, IndexedValueHolder<Void> callback) {
        final LoginData data = response.getData();
        if (data != null) {
            if (data.getUserAccountCount() == 0) {
                callback.onFail(CODE_NO_ACCOUNT, "未获取到账号信息");
            } else if (data.getUserAccountCount() == 1) {
                // 单个账号登录
                LoginData.UserAccount account = data.getUserAccount(0);
                currentUser.storeToken(account.token);
                PointRepository.getInstance().addPoints(new int[]{4});
                VerifyCodeManager.getInstance().clearCachedToken(6);
                finishLogin(callback);
            } else {
                // 多账号登录
                callback.registerListener(CODE_SESSION_INVALID, new LoginDataHolder() {
                    @Override
                    public LoginData getLoginData() {
                        return data;
                    }

                    @Override
                    public void setValue(String token) {
                        currentUser.storeToken(token);
                        PointRepository.getInstance().addPoints(new int[]{4});
                        VerifyCodeManager.getInstance().clearCachedToken(6);
                        finishLogin(callback);
                    }
                });
            }
        } else {
            callback.onFail(CODE_NO_ACCOUNT, "未获取到账号信息");
        }
    }

    /**
     * Calls cancelAccountByVcode; on success and on error LogoutCallback clears local state as a
     * logout does.
     */
    public void sendVerifyCode(int type, String phone, String areaNo, final ResultCallback<Void> callback) {
        UserApi.cancelAccountByVcode(type, phone, areaNo, new LogoutCallback(callback));
    }

    /**
     * Third-party variant of sendVerifyCode that also ends in LogoutCallback.
     */
    public void sendVerifyCodeForAccount(int type, String openId, String accessToken, String phone, final ResultCallback<Void> callback) {
        UserApi.cancelAccountByThirdParty(type, openId, accessToken, phone, new LogoutCallback(callback));
    }

    /**
     * Unregisters the device from push first and logs out whether that succeeds or fails, so a
     * push error never blocks logout.
     */
    public void logout(final ResultCallback<Void> callback) {
        MessageApi.unregisterDevice(new TypedApiCallback<Void>() {
            @Override
            public void onSuccess(ApiResponse<Void> voidApiResponse) {
                UserApi.logout(new LogoutCallback(callback));
            }

            @Override
            public void onError(ApiException e) {
                UserApi.logout(new LogoutCallback(callback));
            }
        });
    }

    /**
     * Binds the account with the code and type 3, then refreshes user info, whose callback gets
     * the result; bind failures report CODE_BIND_FAILED.
     */
    public void registerAccount(String account, String vcode, final ResultCallback<Void> callback) {
        UserApi.bindAccount(null, account, vcode, 3, new TypedApiCallback<Void>() {
            @Override
            public void onSuccess(ApiResponse<Void> voidApiResponse) {
                refreshUserInfo(callback);
            }

            @Override
            public void onError(ApiException e) {
                try {
                    if (callback != null) {
                        callback.onFail(CODE_BIND_FAILED, e.getDetail());
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Last step of every login, run after a token is stored: it loads user info, saves it and the
     * register type, and logs an analytics event. It then fetches the child list. The caller hears
     * of success only after the list is saved, and any failure clears all user data.
     */
    private void finishLogin(final ResultCallback<Void> callback) {
        UserApi.getUserInfo(null, new TypedApiCallback<UserInfo>() {
            @Override
            public void onSuccess(ApiResponse<UserInfo> response) {
                final UserInfo userInfo = response.getData();
                if (userInfo != null) {
                    try {
                        currentUser.storeUserInfo(userInfo);
                        saveLastThirdAuthType(userInfo.registerType);
                        // The event reads the register type name and phone from currentUser, so it
                        // must come after storeUserInfo.
                        EventBuilder.create("account_login")
                                .withType("登入")
                                .withLoginPlat(currentUser.getRegisterTypeName())
                                .withMbNumber(currentUser.getPhoneNumber())
                                .send();
                        // CurrentChildCallback saves the list, calls this callback, and then asks
                        // for the current child's region config.
                        fetchChildList(new ResultCallback<Void>() {
                            @Override
                            public void onSuccess(int code, Void aVoid, boolean backgroundToast) {
                                // AppEvent 2 is posted before the caller hears of success, and a
                                // third-party user also gets addPoints with 5.
                                EventBus.getDefault().post(new AppEvent(2));
                                if (getInstance().getUser().isThirdAuth()) {
                                    PointRepository.getInstance().addPoints(new int[]{5});
                                }
                                if (callback != null) {
                                    // Forwards the child-list code, which BaseListCallback sets to
                                    // 1000000.
                                    callback.onSuccess(code, aVoid, false);
                                }
                            }

                            @Override
                            public void onFail(int code, String msg) {
                                try {
                                    // A child-list failure undoes the login: user data is cleared,
                                    // and the caller gets that failure code with a generic
                                    // message.
                                    currentUser.clearAllData();
                                    if (callback != null) {
                                        callback.onFail(code, "登录失败,请重试");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        // Null user info counts as failure and reports CODE_USER_INFO_FAILED.
                        currentUser.clearAllData();
                        if (callback != null) {
                            callback.onFail(CODE_USER_INFO_FAILED, "登录失败,请重试");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(ApiException e) {
                try {
                    currentUser.clearAllData();
                    if (callback != null) {
                        callback.onFail(CODE_USER_INFO_FAILED, e.getDetail());
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Refreshes currentUser without reporting a result.
     */
    public void reloadUserInfo() {
        refreshUserInfo(null);
    }

    /**
     * Stores the fetched user info and clears nothing on error; the callback gets 1000000 on both
     * success and failure, so callers tell them apart by which method runs.
     */
    public void refreshUserInfo(final ResultCallback<Void> callback) {
        UserApi.getUserInfo(null, new TypedApiCallback<UserInfo>() {
            @Override
            public void onSuccess(ApiResponse<UserInfo> response) {
                try {
                    currentUser.storeUserInfo(response.getData());
                    if (callback != null) {
                        callback.onSuccess(1000000, null, false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ApiException e) {
                try {
                    if (callback != null) {
                        callback.onFail(1000000, e.getDetail());
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    public void loadUserHomePage(final ResultCallback<UserHomePageInfo> callback) {
        // Loads the current user's home page by user id; when a callback is given and data is
        // present, avatar, nickname, region, introduction, user type and background are copied
        // into currentUser before the callback gets the data.
        if (currentUser != null) {
            UserApi.getUserInfoByUserId(null, currentUser.getUserId(), new TypedApiCallback<UserHomePageInfo>() {
                @Override
                public void onSuccess(ApiResponse<UserHomePageInfo> response) {
                    if (callback != null) {
                        UserHomePageInfo userHomePageInfo = response.getData();
                        if (userHomePageInfo != null) {
                            currentUser.storeAvatar(userHomePageInfo.avatar);
                            currentUser.storeNickName(userHomePageInfo.nickname);
                            currentUser.storeRegionId(userHomePageInfo.regionId);
                            currentUser.storeIntroduction(userHomePageInfo.description);
                            currentUser.storeUserType(userHomePageInfo.userType);
                            currentUser.storeBackgroundUrl(userHomePageInfo.backgroundUrl);
                        }
                        callback.onSuccess(1000000, response.getData(), false);
                    }
                }

                @Override
                public void onError(ApiException e) {
                    if (callback != null) {
                        callback.onFail(1000000, e.getDetail());
                    }
                }
            });
        }
    }

    /**
     * Loads any user's home page by id and leaves currentUser unchanged.
     */
    public void loadUserHomePageById(long userId, final ResultCallback<UserHomePageInfo> callback) {
        UserApi.getUserInfoByUserId(null, userId, new TypedApiCallback<UserHomePageInfo>() {
            @Override
            public void onSuccess(ApiResponse<UserHomePageInfo> response) {
                if (callback != null) {
                    callback.onSuccess(1000000, response.getData(), false);
                }
            }

            @Override
            public void onError(ApiException e) {
                if (callback != null) {
                    callback.onFail(1000000, e.getDetail());
                }
            }
        });
    }

    /**
     * Syncs the current child's vaccination and child-care info; when that finishes, the current
     * child is removed from the all-children list and the rest are synced again. With no current
     * child nothing happens.
     */
    public void syncChildren() {
        final Child child = getUser().getCurrentChild();
        if (child != null) {
            child.syncVaccinationAndChildCareInfo(
                    new MultiTaskLoader.LoadCallback() {
                        @Override
                        public void onFinish() {
                            AccountManager.getInstance().removeCurrentChildFromList();
                        }
                    }
            );
        }
    }

    /**
     * 匹配当前child，将他从all list中删除
     */
    private void removeCurrentChildFromList() {
        Child child = currentUser.getCurrentChild();
        List<Child> children = currentUser.getAllChildren();
        // 如果没有child或者child只有一个，直接返回
        if (child == null || children == null || children.size() == 1) {
            return;
        }
        // Removes every entry whose id matches the current child, through the iterator so the list
        // can change while it is walked. Example: children A, B and C with B current leave A and
        // C.
        Iterator<Child> iterator = children.iterator();
        while (iterator.hasNext()) {
            Child child1 = iterator.next();
            if (child1.getId().equals(currentUser.getCurrentChild().getId())) {
                iterator.remove();
            }
        }
        // Each remaining child is synced again, with both calls passing null and true.
        for (int i = 0; i < children.size(); i++) {
            Child c = children.get(i);
            c.syncVaccinationInfo(null, true);
            c.syncChildCareInfo(null, true);
        }
    }

    /**
     * Refreshes the child list; CurrentChildCallback then loads the region config for the current
     * child.
     */
    public void fetchChildList(final ResultCallback<Void> callback) {
        UserApi.findChildCombinInfoList(null, new CurrentChildCallback(callback));
    }

    /**
     * targetChildId is unboxed into SwitchChildCallback's long parameter, so it must not be null.
     */
    public void switchChild2(final Long targetChildId, final ResultCallback<Void> callback) {
        UserApi.findChildCombinInfoList(null, new SwitchChildCallback(targetChildId, callback));
    }

    /**
     * The request is tied to activity, and SyncChildCallback syncs the target child without making
     * it current.
     */
    public void switchChildWithActivity(final Activity activity, final Long targetChildId, final ResultCallback<Void> callback) {
        UserApi.findChildCombinInfoList(activity, new SyncChildCallback(targetChildId, callback));
    }

    public void deleteChild(long childId, final ResultCallback<Void> callback) {
        ChildApi.deleteChild(childId, new DeleteChildCallback(childId, callback));
    }

    /**
     * Static, so it reaches the manager through getInstance; after the server deletes the child it
     * is dropped locally, and alarms are cancelled once no children remain.
     */
    private static class DeleteChildCallback extends TypedApiCallback<Integer> {

        private long childId;
        private ResultCallback<Void> callback;

        private DeleteChildCallback(long childId, ResultCallback<Void> callback) {
            this.childId = childId;
            this.callback = callback;
        }

        @Override
        public void onSuccess(ApiResponse<Integer> voidApiResponse) {
            getInstance().getUser().removeChild(childId);
            if (getInstance().getUser().getChildCount() == 0) {
                AlarmClockManager.getInstance().cancelAlarms();
            }
            if (callback != null) {
                callback.onSuccess(1000000, null, false);
            }
        }

        @Override
        public void onError(ApiException e) {
            if (callback != null) {
                callback.onFail(1000000, e.getDetail());
            }
        }
    }

    /**
     * Does the same teardown on success and on error: logoutUser, then the app component's
     * onLogout, then the caller, which gets onSuccess or onFail to match.
     */
    private static class LogoutCallback extends TypedApiCallback<Void> {
        final ResultCallback<Void> callback;

        @Override
        public void onSuccess(ApiResponse<Void> voidApiResponse) {
            try {
                AccountManager.getInstance().logoutUser();
                YeemiaoApp.getInstance().getAppComponent().onLogout();
                if (callback != null) {
                    callback.onSuccess(1000000, null, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        LogoutCallback(ResultCallback<Void> callback) {
            this.callback = callback;
        }

        @Override
        public void onError(ApiException e) {
            try {
                AccountManager.getInstance().logoutUser();
                YeemiaoApp.getInstance().getAppComponent().onLogout();
                if (callback != null) {
                    callback.onFail(1000000, e.getDetail());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Local teardown in a fixed order: AppEvent 8004 is posted while user data still exists, the
     * data is cleared, and then AppEvent 3 and the logout analytics event follow. It also touches
     * and deletes occur-record entries, sets playback speed back to 1.0, deletes all WebView
     * storage and removes a saved article key.
     */
    public void logoutUser() {
        EventBus.getDefault().post(new AppEvent(8004));
        clearLocalData();
        EventBus.getDefault().post(new AppEvent(3));
        EventBuilder.create("account_login")
                .withType("登出")
                .withLoginPlat(currentUser.getRegisterTypeName())
                .withMbNumber(currentUser.getPhoneNumber())
                .send();
        OccurRecordCache.touchDefault("welfare_show_app_reload");
        OccurRecordCache.deleteDefault("location_alert_duration");
        PlayerManager.getInstance().setSpeedPlaying(1.0f);
        WebStorage.getInstance().deleteAllData();
        PrefixedPreferences.of("sp_article_name").remove("sp_page_arr_key");
    }

    /**
     * Database tables first, then the user's in-memory and stored data.
     */
    private void clearLocalData() {
        clearDatabase();
        currentUser.clearAllData();
    }

    /**
     * Each table is cleared in its own try, so a failure on one table still lets the next be
     * cleared.
     */
    private void clearDatabase() {
        try {
            DBFactory.sharedSessions().getDBChildDao().deleteAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            DBFactory.sharedSessions().getDBVaccineDao().deleteAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            DBFactory.sharedSessions().getDBNextVaccineDao().deleteAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the privacy policy and compares its formatted last-modified header with the saved
     * value: a difference gives true, a match gives false. With updateSpValue false the new value
     * is not saved, so later checks keep giving true until a call saves it.
     */
    public void checkPrivacyAgreementUpdate(final ResultCallback<Boolean> callback, final boolean updateSpValue) {
        UserApi.loadPrivacyPolicy(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                if (callback != null) {
                    callback.onFail(1000000, null);
                }
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) {
                try {
                    // Any exception while reading or formatting the header is reported through
                    // onFail, the same as a network failure.
                    String result = DateUtils2.formatLastModified(response.headers().get("last-modified"));
                    if (!getLastPrivacyAgreement().equals(result)) {
                        if (updateSpValue) {
                            saveLastPrivacyAgreement(result);
                        }
                        if (callback != null) {
                            callback.onSuccess(1000000, true, false);
                        }
                    } else if (callback != null) {
                        callback.onSuccess(1000000, false, false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onFail(1000000, null);
                    }
                }
            }
        });
    }

    /**
     * Holder idiom: the instance is built when getInstance first touches this class, and JVM class
     * initialization runs that once even with concurrent callers.
     */
    private static class InstanceHolder {
        private final static AccountManager instance = new AccountManager();
    }

    /**
     * Saves the fresh list, then syncs the target child without making it current; a null id
     * reports success at once, and an id not in the list reports onFail.
     */
    private static class SyncChildCallback extends BaseListCallback {

        protected Long childId;

        SyncChildCallback(Long childId, ResultCallback<Void> callback) {
            super(callback);
            this.childId = childId;
        }

        private void notifySuccess() {
            if (callback != null) {
                callback.onSuccess(1000000, null, false);
            }
        }

        @Override
        public void onSuccessWhenActivityFinishing(ApiResponse<List<DBChild>> response) {
            super.saveChildren(response.getData());
            if (childId == null) {
                if (callback != null) {
                    callback.onSuccess(1000000, null, false);
                }
            } else {
                Child child = getInstance().getUser().getChild(childId);
                if (child != null) {
                    child.syncVaccinationAndChildCareInfo(new MultiTaskLoader.LoadCallback() {
                        @Override
                        public void onFinish() {
                            // The caller is notified only after the child's vaccination and
                            // child-care sync finishes.
                            notifySuccess();
                        }
                    });
                } else {
                    if (callback != null) {
                        callback.onFail(1000000, null);
                    }
                }
            }
        }

    }

    /**
     * 刷新孩子列表后切换到指定孩子并同步其信息
     */
    private static class SwitchChildCallback extends BaseListCallback {

        protected Long childId;

        SwitchChildCallback(long childId, ResultCallback<Void> callback) {
            super(callback);
            this.childId = childId;
        }

        private void notifySuccess() {
            if (callback != null) {
                callback.onSuccess(1000000, null, false);
            }
        }

        @Override
        public void onSuccessWhenActivityFinishing(ApiResponse<List<DBChild>> response) {
            super.saveChildren(response.getData());
            if (childId == null) {
                if (callback != null) {
                    callback.onSuccess(1000000, null, false);
                }
            } else {
                Child child = getInstance().getUser().getChild(childId);
                if (child != null) {
                    // The switch happens before the sync starts, so the synced child is already
                    // current when the caller is notified.
                    getInstance().getUser().switchChild(childId);
                    child.syncVaccinationAndChildCareInfo(new MultiTaskLoader.LoadCallback() {
                        @Override
                        public void onFinish() {
                            notifySuccess();
                        }
                    });
                } else {
                    if (callback != null) {
                        callback.onFail(1000000, null);
                    }
                }
            }
        }

    }

    /**
     * Runs the base save-and-notify, then loads region config for whichever child is current after
     * the save.
     */
    private static class CurrentChildCallback extends BaseListCallback {

        CurrentChildCallback(ResultCallback<Void> callback) {
            super(callback);
        }

        @Override
        public void onSuccessWhenActivityFinishing(ApiResponse<List<DBChild>> response) {
            super.onSuccessWhenActivityFinishing(response);
            loadRegionForCurrentChild();
        }

        void loadRegionForCurrentChild() {
            AppConfig.getInstance().loadRegionConfig(getInstance().getUser().getCurrentChildId());
        }

    }

    /**
     * Base for the child-list requests: the list is saved into the user before any notification.
     * The callback is set to null after the base methods use it, so each instance reports at most
     * once through them.
     */
    private static class BaseListCallback extends TypedApiCallback<List<DBChild>> {

        protected ResultCallback<Void> callback;

        BaseListCallback(ResultCallback<Void> callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(ApiResponse<List<DBChild>> response) {
            // Success is routed into onSuccessWhenActivityFinishing so subclasses keep all their
            // handling in one override.
            onSuccessWhenActivityFinishing(response);
        }

        @Override
        public void onSuccessWhenActivityFinishing(ApiResponse<List<DBChild>> response) {
            saveChildren(response.getData());
            if (callback != null) {
                callback.onSuccess(1000000, null, false);
                callback = null;
            }
        }

        void saveChildren(List<DBChild> data) {
            // Replaces the user's whole child list with the server's list.
            getInstance().getUser().updateAllChildren(data);
        }

        @Override
        public void onError(ApiException e) {
            if (callback != null) {
                callback.onFail(1000000, e.getDetail());
                callback = null;
            }
        }
    }

}
