/*
 * Central sign-in and account service, kept as one process-wide instance that owns the single User
 * object. Each login flow calls a remote API, stores the returned token on that User, then runs
 * loadUserInfo. loadUserInfo fetches the profile, then the child list, and only then reports
 * success and posts AppEvent(2). Failures reach the caller through PendingRequest.Callback.onError
 * with one of the CODE_ constants or 1000000, and several failure paths also clear the user's
 * data. The same service loads, switches, deletes and syncs children, and handles logout, which
 * empties three database tables and posts AppEvent(3). The last login phone and the last register
 * type are kept in a preference store named "LOGIN".
 */
package com.evrodor.module.base.model.service;

import com.evrodor.module.base.model.config.AppConfig;
import android.app.Activity;

import com.evrodor.common.storage.PrefixedPreferences;
import com.evrodor.module.base.anlysis.AnalysisEvent;
import com.evrodor.module.base.api.AdvertisementApi;
import com.evrodor.module.base.model.verifycode.VerifyCodeApi;
import com.evrodor.module.base.model.account.UserApi;
import com.evrodor.module.base.model.child.ChildApi;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.ApiListener;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.LoginResponse;
import com.evrodor.module.base.api.response.VerifyLoginResponse;
import com.evrodor.module.base.model.event.AppEvent;
import com.evrodor.module.base.manager.ChildSyncManager;
import com.evrodor.module.base.model.db.DBChild;
import com.evrodor.module.base.model.db.DBFactory;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.vo.User;
import com.evrodor.module.base.model.vo.UserInfo;
import com.evrodor.module.login.manager.PhoneVCodeGenerator;

import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 用户相关的接口
 * <p>
 * 1.登录，退出登录等
 * 2.孩子相关的加载，删除，都在这里
 * 3.用户相关的获取也在这里
 */

public class UserService {

    /**
     * Result codes passed as the first argument of callback.onError so a caller can tell which
     * step failed. CODE_NEED_LOGIN_VALIDATE, CODE_PHONE_UNREGISTERED, CODE_THIRD_LOGIN_VALIDATE
     * and CODE_BIND_PHONE_VALIDATE arrive with a null message and mean the server wants a further
     * step rather than reporting a request error. These fields are not final.
     */
    public static int CODE_USER_INFO = 1;
    public static int CODE_LOGIN = 2;
    public static int CODE_LOGIN_CHECK = 3;
    public static int CODE_VERIFY_LOGIN = 4;
    public static int CODE_VERIFY_CODE = 5;
    public static int CODE_BIND_PHONE = 6;
    public static int CODE_TOKEN_LOGIN = 7;
    public static int CODE_NEED_LOGIN_VALIDATE = 8;
    public static int CODE_PHONE_UNREGISTERED = 9;
    /**
     * 三方登录时要求进行验证
     */
    public static int CODE_THIRD_LOGIN_VALIDATE = 10;
    /**
     * 绑定手机号时检测到手机号已注册，要求验证
     */
    public static int CODE_BIND_PHONE_VALIDATE = 11;

    /**
     * 重置密码
     */
    public static int CODE_RESET_PASSWORD = 12;

    /**
     * 验证手机号
     */
    public static int CODE_VERIFY_PHONE = 13;

    /**
     * Preference key under which loginByPassword and loginWithPhoneCheck save the phone;
     * getLastLoginPhone reads it back.
     */
    public final String phoneKey = "last.loginWithUserInfo.phone";

    /**
     * Preference key for the register type of the last signed-in account; loadUserInfo writes it
     * after every successful profile load.
     */
    public final String thirdAuthKey = "last_login_thirdauth";

    private static UserService instance;

    /**
     * Creates the instance on first call; the method is synchronized so two threads racing on the
     * first call cannot build two services.
     */
    public static synchronized UserService getInstance() {
        if (instance == null) {
            instance = new UserService();
        }
        return instance;
    }

    private UserService() {

    }

    /**
     * The only User object here; it is never reassigned, so clearAllData resets it in place and
     * getUser, getCurrentUser and getChildManager always hand out the same object.
     */
    private User user = new User();

    public void reset() {
    }

    public User getUser() {
        return user;
    }

    /**
     * The signed-in user, under the name some callers use.
     */
    public User getCurrentUser() {
        return user;
    }

    /**
     * The user's children are kept by the user itself (getChild, getChildAt ...).
     */
    public User getChildManager() {
        return user;
    }

    private PrefixedPreferences prefStore;

    /**
     * Builds the "LOGIN" store on first use while holding the instance lock, so concurrent first
     * calls share one store.
     */
    private PrefixedPreferences getPrefStore() {
        synchronized (this) {
            if (prefStore == null) {
                prefStore = new PrefixedPreferences("LOGIN");
            }
        }
        return prefStore;
    }

    public String getLastLoginPhone() {
        // Returns an empty string when no phone has been saved yet.
        return getPrefStore().getString(phoneKey, "");
    }

    private void savePhone(String phone) {
        getPrefStore().putString(phoneKey, phone);
    }

    public int getLastThirdAuthType() {
        // Returns -1 when no register type has been stored yet.
        return getPrefStore().getInt(thirdAuthKey, -1);
    }

    public void setLastThirdAuthType(int type) {
        getPrefStore().putInt(thirdAuthKey, type);
    }


    /**
     * 通过第三方账户登录,可能会要求二次验证
     */
    public void loginByThirdAuth(int thirdTypeId, String openId, String accessToken, String name, String avatar, final PendingRequest.Callback<Void> callback) {

        // Three outcomes. If the server asks for validation, the caller gets
        // CODE_THIRD_LOGIN_VALIDATE with no message and no token is stored. Otherwise the token is
        // stored and the profile is loaded. A request error clears the user's data and reports
        // CODE_LOGIN with the server detail.
        AdvertisementApi.thirdAuthLogin(thirdTypeId, openId, accessToken, name, avatar, new ApiListener<LoginResponse>() {
            @Override
            public void onSuccess(LoginResponse loginResponse) {
                try {
                    if (loginResponse.needThirdLoginValidate()) {
                        //要求验证
                        if (callback != null) {
                            callback.onError(CODE_THIRD_LOGIN_VALIDATE, null);
                        }
                    } else {
                        user.storeToken(loginResponse.getData().token);
                        loadUserInfo(callback);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // If reading the response throws, for example when getData() is null, the
                    // caller still hears CODE_LOGIN with a retry message instead of waiting
                    // forever.
                    if (callback != null) {
                        callback.onError(CODE_LOGIN, "登录失败,请重试~");
                    }
                }
            }


            @Override
            public void onError(ApiException error) {
                try {
                    user.clearAllData();
                    if (callback != null) {
                        callback.onError(CODE_LOGIN, error.getDetail());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 绑定手机号
     */
    public void bindPhone(String phone, String code, String expriedCode, int imgCodeId, String imgCode, String openId, String nickName, String headImgUrl, final PendingRequest.Callback<Void> callback) {

        // Same shape as third-party login. If the phone is already registered, the caller gets
        // CODE_BIND_PHONE_VALIDATE with no message. Otherwise the token is stored, the used code's
        // token is dropped, an analytics event is sent, points are granted and the profile is
        // loaded.
        AdvertisementApi.bindPhone(phone, code, expriedCode, imgCodeId, imgCode, openId, nickName, headImgUrl, new ApiListener<LoginResponse>() {
            @Override
            public void onSuccess(LoginResponse loginResponse) {
                try {
                    if (loginResponse.bindRegisteredPhoneValidate()) {
                        //手机号已注册，要求验证
                        if (callback != null) {
                            callback.onError(CODE_BIND_PHONE_VALIDATE, null);
                        }
                    } else {
                        user.storeToken(loginResponse.getData().token);
                        // The argument to removeToken differs by flow (1 bind, 3 verify-code login, 6
                        // phone login), so each flow drops its own used code's token.
                        PhoneVCodeGenerator.getInstance().removeToken(1);
                        AnalysisEvent.create("mobile_bind_success").put("login_plat", UserService.getInstance().getUser().getRegisterTypeName()).put("mb_number", UserService.getInstance().getUser().getPhoneNumber()).send();
                        // rewardPoints(6) runs before the profile and children load, so the reward
                        // is granted even if loadUserInfo later fails.
                        PointsService.getInstance().rewardPoints(6);
                        loadUserInfo(callback);
                    }
                } catch (Exception e) {
                    // Here an exception is only printed; the callback is not called.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ApiException error) {
                try {
                    if (callback != null) {
                        callback.onError(CODE_BIND_PHONE, error.getDetail());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void loginByToken(String token, int type, String uid, String pfUrl, String name, String idSign, final PendingRequest.Callback<Void> callback) {
        // Token login has no validation step. A failure reports CODE_TOKEN_LOGIN and, unlike
        // password login, leaves the user's data untouched.
        AdvertisementApi.tokenLogin(token, type, uid, pfUrl, name, idSign, new ApiListener<LoginResponse>() {
            @Override
            public void onSuccess(LoginResponse loginResponse) {
                try {

                    user.storeToken(loginResponse.getData().token);
                    loadUserInfo(callback);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ApiException error) {
                try {
                    if (callback != null) {
                        callback.onError(CODE_TOKEN_LOGIN, error.getDetail());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    public void loginByPassword(String phone, String password, final PendingRequest.Callback<Void> callback) {
        // Saved before the request, so the phone is remembered even when the login fails and
        // getLastLoginPhone can still return it.
        savePhone(phone);
        AdvertisementApi.passwordLogin(phone, password, new ApiListener<LoginResponse>() {
            @Override
            public void onSuccess(LoginResponse loginResponse) {
                try {
                    // A validation demand reports CODE_NEED_LOGIN_VALIDATE with a null message and
                    // stores no token.
                    if (loginResponse.needLoginValidate()) {
                        //要求登录验证
                        if (callback != null) {
                            callback.onError(CODE_NEED_LOGIN_VALIDATE, null);
                        }
                    } else {
                        user.storeToken(loginResponse.getData().token);
                        loadUserInfo(callback);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ApiException error) {
                try {
                    user.clearAllData();
                    if (callback != null) {
                        // Request failures are reported under CODE_VERIFY_LOGIN, not CODE_LOGIN.
                        callback.onError(CODE_VERIFY_LOGIN, error.getDetail());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    public void loginByVerifyCode(String phone, String verifyCode, String expriedCode, final PendingRequest.Callback<Void> callback) {
        UserApi.getLoginToken(phone, verifyCode, expriedCode, new ApiListener<VerifyLoginResponse>() {
            @Override
            public void onSuccess(VerifyLoginResponse verifyLoginResponse) {
                try {
                    // A response without data or without a token is a failure reported as
                    // CODE_VERIFY_LOGIN, while request errors below use CODE_VERIFY_CODE.
                    if (verifyLoginResponse.getData() == null || verifyLoginResponse.getData().token == null) {
                        if (callback != null) {
                            callback.onError(CODE_VERIFY_LOGIN, "登录验证失败,请重试");
                        }
                    } else {
                        // The code's token is dropped only once a login token has actually come
                        // back, so a failed attempt keeps it.
                        PhoneVCodeGenerator.getInstance().removeToken(3);
                        user.storeToken(verifyLoginResponse.getData().token);
                        loadUserInfo(callback);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ApiException error) {
                // Passes the error to the base listener first, which no other flow in this class
                // does.
                super.onError(error);
                try {
                    if (callback != null) {
                        callback.onError(CODE_VERIFY_CODE, error.getDetail());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 先判断手机号是否注册,如果手机号注册了就登录,否则回调未注册的错误码
     */
    public void loginWithPhoneCheck(final String phone, final String code, final String expriedCode, final PendingRequest.Callback<Void> callback) {
        savePhone(phone);
        AdvertisementApi.checkPhoneRegistered(phone, new TypedApiCallback<Boolean>() {
            @Override
            public void onSuccess(ApiResponse<Boolean> response) {
                try {
                    // false means the phone is not registered: the caller gets
                    // CODE_PHONE_UNREGISTERED with a null message and no login request is made.
                    if (!response.getData()) {
                        if (callback != null) {
                            callback.onError(CODE_PHONE_UNREGISTERED, null);
                        }
                    } else {
                        // isReward is false here, so this path skips rewardPoints(4), which
                        // loginWithPhone grants.
                        doLoginWithPhone(phone, code, expriedCode, false, callback);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(ApiException error) {
                try {
                    user.clearAllData();
                    if (callback != null) {
                        // Errors from the registration check and from the phone login itself both
                        // surface as CODE_LOGIN_CHECK, so the code alone does not say which
                        // request failed.
                        callback.onError(CODE_LOGIN_CHECK, error.getDetail());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void loginWithPhone(final String phone, final String code, final String expriedCode, final PendingRequest.Callback<Void> callback) {
        // Direct entry without the registration check; passes isReward true, so a successful login
        // grants rewardPoints(4).
        doLoginWithPhone(phone, code, expriedCode, true, callback);
    }

    private void doLoginWithPhone(final String phone, final String code, final String expriedCode, final boolean isReward, final PendingRequest.Callback<Void> callback) {
        AdvertisementApi.phoneLogin(phone, code, expriedCode, new ApiListener<LoginResponse>() {
            @Override
            public void onSuccess(LoginResponse loginResponse) {
                try {
                    // Order is token, optional reward, dropping the code's token with argument 6,
                    // then the profile load. Points are therefore granted before the profile
                    // confirms the login.
                    user.storeToken(loginResponse.getData().token);
                    if (isReward) {
                        PointsService.getInstance().rewardPoints(4);
                    }
                    PhoneVCodeGenerator.getInstance().removeToken(6);
                    loadUserInfo(callback);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ApiException error) {
                try {
                    user.clearAllData();
                    if (callback != null) {
                        callback.onError(CODE_LOGIN_CHECK, error.getDetail());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void resetPassword(String phone, String code, final PendingRequest.Callback<Void> callback) {
        // Sends the code with type 3 and a null first argument, then on success only refreshes the
        // profile through fetchUserInfo. The caller therefore gets 1000000 rather than a CODE_
        // constant, and a failed refresh also reports 1000000 instead of CODE_RESET_PASSWORD.
        AdvertisementApi.sendVerifyCode(null, phone, code, 3, new TypedApiCallback<Void>() {
            @Override
            public void onSuccess(ApiResponse<Void> voidApiResponse) {
                fetchUserInfo(callback);
            }

            @Override
            public void onError(ApiException error) {
                try {
                    if (callback != null) {
                        callback.onError(CODE_RESET_PASSWORD, error.getDetail());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    public void verifyPhone(String phone, final PendingRequest.Callback<Void> callback) {
        // Works like resetPassword but through VerifyCodeApi.sendCode; only the code request's own
        // errors report CODE_VERIFY_PHONE.
        VerifyCodeApi.sendCode(null, phone, 3, new TypedApiCallback<Void>() {
            @Override
            public void onSuccess(ApiResponse<Void> voidApiResponse) {
                fetchUserInfo(callback);
            }

            @Override
            public void onError(ApiException error) {
                try {
                    if (callback != null) {
                        callback.onError(CODE_VERIFY_PHONE, error.getDetail());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Shared last step of every login flow above. Login counts as successful only after both the
     * profile and the child list have loaded.
     */
    private synchronized void loadUserInfo(final PendingRequest.Callback<Void> callback) {
        UserApi.getUserInfo(null, new TypedApiCallback<UserInfo>() {
            @Override
            public void onSuccess(ApiResponse<UserInfo> response) {
                UserInfo data = response.getData();
                if (data != null) {
                    try {
                        user.storeUserInfo(data);
                        // Stores the register type for every login, not only third-party ones, so
                        // getLastThirdAuthType reflects the most recent account of any kind.
                        setLastThirdAuthType(data.registerType);
                        // Sent after storeUserInfo, so the platform name and phone come from the
                        // freshly loaded profile.
                        AnalysisEvent.create("account_login").put("type", "登入").put("login_plat", user.getRegisterTypeName()).put("mb_number", user.getPhoneNumber()).send();
                        // Login counts as done only after the child list loads; the
                        // AppEvent(2) is posted from inside this callback so listeners
                        // see the new children.
                        loadChildren(new PendingRequest.Callback<Void>() {
                            @Override
                            public void onSuccess(int code, Void data, boolean pending) {
                                // 孩子列表加载完成后发出通知
                                EventBus.getDefault().post(new AppEvent(2));

                                //第三方登录奖励积分
                                if (UserService.getInstance().getUser().isThirdAuth()) {
                                    // Third-party status is checked only after the children have
                                    // loaded, so rewardPoints(5) is never granted for a login that
                                    // ended in a child-load error.
                                    PointsService.getInstance().rewardPoints(5);
                                }
                                if (callback != null) {
                                    // code is the 1000000 that ChildListResponseListener passes
                                    // on; pending is always forwarded as false.
                                    callback.onResult(code, data, false);
                                }
                            }

                            @Override
                            public void onError(int code, String message) {
                                try {
                                    // A child-list failure undoes the login: the user's data is
                                    // cleared and the caller gets the code from loadChildren with
                                    // a generic retry message.
                                    user.clearAllData();
                                    if (callback != null) {
                                        callback.onError(code, "登录失败,请重试");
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
                    // A successful response without a profile is treated as a failed login and
                    // reported as CODE_USER_INFO.
                    try {
                        user.clearAllData();
                        if (callback != null) {
                            callback.onError(CODE_USER_INFO, "登录失败,请重试");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(ApiException error) {
                try {
                    user.clearAllData();
                    if (callback != null) {
                        callback.onError(CODE_USER_INFO, error.getDetail());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Refreshes the profile without a callback, so the outcome is not reported to anyone.
     */
    public void refreshUserInfo() {
        fetchUserInfo(null);
    }

    /**
     * Unlike loadUserInfo, it does not check for missing data, does not reload children, does not
     * post AppEvent(2) and does not clear the user on error. It only refreshes the stored profile
     * of an account that is already signed in.
     */
    public void fetchUserInfo(final PendingRequest.Callback<Void> callback) {
        UserApi.getUserInfo(null, new TypedApiCallback<UserInfo>() {
            @Override
            public void onSuccess(ApiResponse<UserInfo> response) {
                try {
                    user.storeUserInfo(response.getData());
                    if (callback != null) {
                        // 1000000 is the same code the child-list, child-sync and delete listeners
                        // report.
                        callback.onResult(1000000, null, false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ApiException error) {
                try {
                    if (callback != null) {
                        callback.onError(1000000, error.getDetail());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void syncCurrentChild() {
        Child currentChild = getUser().getCurrentChild();
        // The current child's data is synced first, and its OtherChildrenSyncCallback then starts
        // syncOtherChildren. The region config follows the current child's region, or is loaded
        // with null when there is no current child.
        if (currentChild != null) {
            //更新默认孩子其他子数据
            currentChild.syncRelativeData(new OtherChildrenSyncCallback(), false);
            //更新配置
            AppConfig.getInstance().loadRegionConfig(currentChild.getRegionId());
        } else {
            AppConfig.getInstance().loadRegionConfig(null);
        }
    }


    /**
     * 当前孩子数据拉下来后其他孩子数据进行拉取（轮流拉数据）
     */
    private static class OtherChildrenSyncCallback extends ChildSyncManager.SyncListener {
        @Override
        public void onFinish(ChildSyncManager.SyncResult result) {
            // Goes through getInstance() because this nested class is static and holds no
            // reference to the service.
            getInstance().syncOtherChildren();
        }
    }

    /**
     * Reports the end of one child's data sync to a callback. Nulling the callback after the first
     * onFinish makes any later finish a no-op.
     */
    private static class ChildSyncCallback extends ChildSyncManager.SyncListener {

        private PendingRequest.Callback<Void> callback;

        ChildSyncCallback(PendingRequest.Callback<Void> callback) {
            this.callback = callback;
        }

        @Override
        public void onFinish(ChildSyncManager.SyncResult result) {
            if (callback != null) {
                callback.onResult(1000000, null, false);
                callback = null;
            }
        }
    }


    // 除当前孩子外，每个孩子独立拉取数据
    public void syncOtherChildren() {
        Child currentChild = user.getCurrentChild();
        List<Child> children = user.getAllChildren();

        // Skipped when there is no current child, no list, or exactly one child, which is then
        // taken to be the current one. Example: for the list [A current, B, C], A is removed by id
        // and B and C are synced. An empty list passes the test, but the loop then does nothing.
        if (currentChild != null && children != null && children.size() != 1) {
            Iterator<Child> iterator = children.iterator();
            while (iterator.hasNext()) {
                Child next = iterator.next();
                // Matches by id with getId().equals rather than by object identity, and re-reads
                // the current child on every pass.
                if (next.getId().equals(user.getCurrentChild().getId())) {
                    iterator.remove();
                }
            }


            for (int i = 0; i < children.size(); i++) {
                Child child = children.get(i);
                // Each remaining child starts its sync with no listener and without waiting for
                // the others, so no result is reported.
                child.syncRelativeData(null, false);
            }
        }
    }

    /**
     * 拉取所有孩子数据
     */
    public void loadChildren(final PendingRequest.Callback<Void> callback) {
        // Full refresh with no activity. The callback hears once, after the server list has
        // replaced the user's children.
        UserApi.findChildCombinInfoList((Activity) null, new ChildListResponseListener(callback));
    }



    /**
     * 孩子切换后，需要同步当前的孩子信息，所以要拉去孩子数据
     */
    public void loadChild(final Long childId, final PendingRequest.Callback<Void> callback) {
        // Refreshes the list, then makes childId the current child before syncing its data.
        UserApi.findChildCombinInfoList((Activity) null, new SwitchChildListener(childId, callback));
    }

    /**
     * 根据孩子id进行拉取其中某一条数据
     */
    public void loadChild(final Activity activity, final Long childId, final PendingRequest.Callback<Void> callback) {
        // Refreshes the list and syncs one child's data, but unlike the other overload does not
        // switch the current child.
        UserApi.findChildCombinInfoList(activity, new ChildFetchListener(childId, callback));
    }


    /**
     * Base listener for child-list requests. It replaces all of the user's children with the
     * server list and notifies at most once. Subclasses override handleResponse to act on one
     * child after the update.
     */
    private static class ChildListResponseListener extends TypedApiCallback<List<DBChild>> {

        void updateChildren(List<DBChild> childList) {
            UserService.getInstance().getUser().updateAllChildren(childList);
        }

        protected PendingRequest.Callback<Void> callback;

        ChildListResponseListener( PendingRequest.Callback<Void> callback) {
            this.callback = callback;
        }

        public void handleResponse(ApiResponse<List<DBChild>> response) {
            updateChildren(response.getData());
            if (callback != null) {
                callback.onResult(1000000, null, false);
                callback = null;
            }
        }

        @Override
        public void onSuccess(ApiResponse<List<DBChild>> response) {
            handleResponse(response);
        }

        @Override
        public void onSuccessWhenActivityFinishing(ApiResponse<List<DBChild>> response) {
            // Handled the same as onSuccess, so the user's children are still updated when the
            // requesting screen is closing.
            handleResponse(response);
        }

        @Override
        public void onError(ApiException error) {
            if (callback != null) {
                callback.onError(1000000,  error.getDetail());
                // Nulled so an error after an earlier notification is not reported a second time.
                callback = null;
            }
        }
    }

    private static class SwitchChildListener extends ChildListResponseListener {
        protected Long childId;

        SwitchChildListener(long childId, PendingRequest.Callback<Void> callback) {
            super(callback);
            this.childId = childId;
        }

        /**
         * The list is replaced before the lookup, so a child that only exists on the server can be
         * found. An id missing from the refreshed list reports 1000000 with a null message. A
         * found child's callback goes to ChildSyncCallback, so the caller hears after that child's
         * data sync, not after the list load.
         */
        @Override
        public void handleResponse(ApiResponse<List<DBChild>> response) {
            updateChildren(response.getData());
            if (childId == null) {
                if (callback != null) {
                    callback.onResult(1000000, null, false);
                }
            } else {
                Child child = UserService.getInstance().getUser().getChild(childId);
                if (child != null) {
                    UserService.getInstance().getUser().switchChild(childId);
                    child.syncRelativeData(new ChildSyncCallback(callback), false);
                } else if (callback != null) {
                    callback.onError(1000000, null);
                }
            }
            // Both fields are cleared so that a repeated response notifies no one and switches
            // nothing.
            callback = null;
            childId = null;
        }

    }


    private static class ChildFetchListener extends ChildListResponseListener {

        protected Long childId;

        ChildFetchListener(Long childId, PendingRequest.Callback<Void> callback) {
            super(callback);
            this.childId = childId;
        }

        /**
         * Same as SwitchChildListener.handleResponse except that the current child is left
         * unchanged.
         */
        @Override
        public void handleResponse(ApiResponse<List<DBChild>> response) {
            updateChildren(response.getData());
            if (childId == null) {
                if (callback != null) {
                    callback.onResult(1000000, null, false);
                }
            } else {
                Child child = UserService.getInstance().getUser().getChild(childId);
                if (child != null) {
                    child.syncRelativeData(new ChildSyncCallback(callback), false);
                } else if (callback != null) {
                    callback.onError(1000000, null);
                }
            }
            callback = null;
            childId = null;
        }
    }


    /**
     * 删除其他孩子
     */
    public void deleteChild(final long childId, final PendingRequest.Callback<Void> callback) {
        // Routes by data type: 1 goes to ChildApi with the numeric id; 2 and 3 go to the remote
        // and shared delete calls with the id as a string. For any other type no request is made
        // and the callback is not called. An id the user does not hold reports 1000000 with a null
        // message.
        Child currentChild = getUser().getChild(childId);
        if (currentChild != null) {
            switch (currentChild.getDataType()) {
                case 1:
                    ChildApi.deleteChild(childId, new DeleteChildListener(childId, callback));
                    break;
                case 2:
                    AdvertisementApi.deleteRemoteChild(String.valueOf(childId), new DeleteChildListener(childId, callback));
                    break;
                case 3:
                    AdvertisementApi.deleteSharedChild(String.valueOf(childId), new DeleteChildListener(childId, callback));
                    break;
            }
        } else {
            if (callback != null) {
                callback.onError(1000000, null);
            }
        }

    }

    /**
     * Removes the child from the user only after the server confirms, then reports 1000000. On
     * error the local list is left as it was.
     */
    private static class DeleteChildListener extends TypedApiCallback<Integer> {

        private long childId;

        private PendingRequest.Callback<Void> callback;

        private DeleteChildListener(long childId, PendingRequest.Callback<Void> callback) {
            this.childId = childId;
            this.callback = callback;
        }

        @Override
        public void onSuccess(ApiResponse<Integer> response) {
            getInstance().getUser().removeChild(childId);
            if (callback != null) {
                callback.onResult(1000000, null, false);
            }
        }

        @Override
        public void onError(ApiException error) {
            if (callback != null) {
                callback.onError(1000000, error.getDetail());
            }
        }
    }


    /**
     * Local data is cleared first, then AppEvent(3) is posted. The analytics event is
     * sent last, so it reads register type and phone from the already-cleared user.
     */
    public synchronized void logout() {
        // Clearing runs before the event, so listeners of AppEvent(3) already see an empty user
        // and empty tables.
        clearUserData();
        EventBus.getDefault().post(new AppEvent(3));
        AnalysisEvent.create("account_login").put("type", "登出").put("login_plat", user.getRegisterTypeName()).put("mb_number", user.getPhoneNumber()).send();
    }


    public void clearUserData() {
        // Database tables are emptied first, then the in-memory user, including its token and
        // children.
        clearDatabase();
        user.clearAllData();
    }

    private synchronized void clearDatabase() {
        // Deletes every row of the child, vaccine and next-vaccine tables through the shared
        // session, not only rows that belong to this user.
        DBFactory.sharedSessions().getDBChildDao().deleteAll();
        DBFactory.sharedSessions().getDBVaccineDao().deleteAll();
        DBFactory.sharedSessions().getDBNextVaccineDao().deleteAll();
    }

}
