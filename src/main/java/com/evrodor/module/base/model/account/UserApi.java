package com.evrodor.module.base.model.account;

import android.app.Activity;
import android.os.Build;

import com.evrodor.common.util.StringUtils;
import com.evrodor.module.base.YeemiaoApp;
import com.evrodor.module.base.api.ApiClient;
import com.evrodor.module.base.api.ApiListener;
import com.evrodor.module.base.api.JsonPostRequest;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.UrlRequest;
import com.evrodor.module.base.api.response.TokenResponse;
import com.evrodor.module.base.api.response.result.ResultHomePageStatistics;
import com.evrodor.module.base.api.response.result.ResultRegister;
import com.evrodor.module.base.api.response.result.ResultRegisterToken;
import com.evrodor.module.base.api.response.result.ResultRestPassToken;
import com.evrodor.module.base.model.db.DBChild;
import com.evrodor.module.base.model.vo.LoginData;
import com.evrodor.module.base.model.vo.Token;
import com.evrodor.module.base.model.vo.UserHomePageInfo;
import com.evrodor.module.base.model.vo.UserInfo;
import com.evrodor.module.base.model.vo.UserSettingsInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 用户接口
 */

public class UserApi {

    public static String getAgreementUrl() {
        return String.format(Locale.CHINESE, "https://api.example/agreement/User_Agreement_V6_2.html?r=%f", Math.random());
    }

    /**
     * 用户隐私政策
     *
     * @return
     */
    public static String getPrivacyPolicyUrl() {
        return String.format(Locale.CHINESE, "https://api.example/agreement/User_Privacy_Policy_V2_0.html?r=%f", Math.random());
    }

    /**
     * 未成年人保护规定
     */
    public static String getChildPrivacyPolicyUrl() {
        return String.format(Locale.CHINESE, "https://api.example/agreement/Child_Privacy_Policy.html?r=%f", Math.random());
    }

    /**
     * 获取用户信息
     *
     * @param activity
     * @param callback
     */
    public static void getUserInfo(Activity activity, TypedApiCallback<UserInfo> callback) {
        ApiClient.enqueueWithDialog(activity,
                JsonPostRequest.of("https://api.example/", "user/getUserInfo"), callback, false);
    }

    public static void getUserInfoByUserId(Activity activity, long userId, TypedApiCallback<UserHomePageInfo> callback) {
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "user/getUserInfoByUserId");
        request.addParam("userId", userId);
        ApiClient.enqueueWithDialog(activity, request, callback, false);
    }

    public static void findChildCombinInfoList(Activity activity, TypedApiCallback<List<DBChild>> callback) {
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "child/findChildCombinInfoListByUser");
        request.setLongTimeout(true);
        ApiClient.enqueueWithDialog(activity, request, callback, false);
    }

    /**
     * 获取注册token
     *
     * @param activity
     * @param phone
     * @param vcode
     * @param vcodeToken
     * @param callback
     */
    public static void getRegisterToken(Activity activity, String phone, String vcode, String vcodeToken, TypedApiCallback<ResultRegisterToken> callback) {
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "user/getRegisterToken");
        request.addParam("mobile", (Object) phone);
        request.addParam("vcode", (Object) vcode);
        request.addParam("vcodeToken", (Object) vcodeToken);
        ApiClient.enqueueWithDialog(activity, request, callback, true);
    }


    /**
     * 注册
     *
     * @param activity
     * @param phone
     * @param password
     * @param registerToken
     * @param callback
     */
    public static void register(Activity activity, String phone, String password, String registerToken, TypedApiCallback<ResultRegister> callback) {
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "user/register");
        request.addParam("mobile", (Object) phone);
        request.addParam("password", (Object) StringUtils.md5Upper(password));
        request.addParam("registerToken", (Object) registerToken);
        ApiClient.enqueueWithDialog(activity, request, callback, true);
    }


    /**
     * 退出
     *
     * @param callback
     */
    public static void logout(TypedApiCallback<Void> callback) {
        ApiClient.enqueueWithDialog(null, JsonPostRequest.of("https://api.example/", "user/logout"), callback, false);
    }

    /**
     * 绑定手机
     *
     * @param activity
     * @param mobile
     * @param vcode
     * @param vcodeToken
     * @param callback
     */
    public static void bindMobile(Activity activity, String mobile, String vcode, String vcodeToken, TypedApiCallback<Void> callback) {
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "user/bindMobile");
        request.addParam("mobile", (Object) mobile);
        request.addParam("vcode", (Object) vcode);
        request.addParam("vcodeToken", (Object) vcodeToken);
        ApiClient.enqueueWithDialog(activity, request, callback, true);
    }

    public static void bindMobileV2(String mobile, String vcode,
                                    String vcodeToken, int platformType,
                                    String accessToken, String openId,
                                    String unionId, String nickname,
                                    TypedApiCallback<LoginData> callback) {
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "user/bindMobile/v2");
        request.addParam("mobile", (Object) mobile);
        request.addParam("vcode", (Object) vcode);
        request.addParam("vcodeToken", (Object) vcodeToken);
        request.addParam("platformType", platformType);
        request.addParam("openId", (Object) openId);
        request.addParam("unionId", (Object) unionId);
        request.addParam("accessToken", (Object) accessToken);
        request.addParam("nickname", (Object) nickname);
        ApiClient.enqueueWithDialog(null, request, callback, false);
    }

    /**
     * 第三方账号联合登录-如果账号存在且手机号相同则返回登录信息
     *
     * @param mobile
     * @param platformType
     * @param accessToken
     * @param openId
     * @param unionId
     * @param token
     * @param nickname
     * @param callback
     */
    public static void thirdBindAccount(String mobile, int platformType, String accessToken, String openId, String unionId, String token, String nickname, TypedApiCallback<Token> callback) {
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "user/thirdBindAccount");
        request.addParam("mobile", (Object) mobile);
        request.addParam("platformType", platformType);
        request.addParam("openId", (Object) openId);
        request.addParam("unionId", (Object) unionId);
        request.addParam("accessToken", (Object) accessToken);
        request.addParam("token", (Object) token);
        request.addParam("nickname", (Object) nickname);
        ApiClient.enqueueWithDialog(null, request, callback, false);
    }

    /**
     * 获取重置密码 token
     *
     * @param activity
     * @param mobile
     * @param vcode
     * @param vcodeToken
     * @param callback
     */
    public static void getResetPasswordToken(Activity activity, String mobile, String vcode, String vcodeToken, TypedApiCallback<ResultRestPassToken> callback) {
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "user/getResetPasswordToken");
        request.addParam("mobile", (Object) mobile);
        request.addParam("vcode", (Object) vcode);
        request.addParam("vcodeToken", (Object) vcodeToken);
        ApiClient.enqueueWithDialog(activity, request, callback, true);
    }

    /**
     * 重置密码
     *
     * @param activity
     * @param mobile
     * @param password
     * @param resetPasswordToken
     * @param callback
     */
    public static void resetPassword(Activity activity, String mobile, String password, String resetPasswordToken, TypedApiCallback<Void> callback) {
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "user/resetPassword");
        request.addParam("mobile", (Object) mobile);
        request.addParam("password", (Object) StringUtils.md5Upper(password));
        request.addParam("resetPasswordToken", (Object) resetPasswordToken);
        ApiClient.enqueueWithDialog(activity, request, callback, true);
    }

    /**
     * 修改密码
     *
     * @param activity
     * @param mobile
     * @param oldPassword
     * @param newPassword
     * @param vcode
     * @param vcodeToken
     * @param callback
     */
    public static void modifyPassword(Activity activity, String mobile, String oldPassword, String newPassword, String vcode, String vcodeToken, TypedApiCallback<Void> callback) {
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "user/modifyPassword/v2");
        request.addParam("mobile", (Object) mobile);
        request.addParam("oldPassword", (Object) StringUtils.md5Upper(oldPassword));
        request.addParam("newPassword", (Object) StringUtils.md5Upper(newPassword));
        request.addParam("vcode", (Object) vcode);
        request.addParam("vcodeToken", (Object) vcodeToken);
        ApiClient.enqueueWithDialog(activity, request, callback, true);

    }

    /**
     * 意见反馈接口
     *
     * @param activity
     * @param type
     * @param description
     * @param mobile
     * @param imageUrls   图片列表
     * @param callback
     */
    public static void submitFeedback(Activity activity, int type, String description, String mobile, List<String> imageUrls, String pageId, TypedApiCallback<Integer> callback) {
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "feedback/user/save");
        request.addParam("type", type);
        request.addParam("description", (Object) description);
        request.addParam("contacts", (Object) mobile);
        request.addParam("imgUrl", imageUrls);
        request.addParam("appVersion", (Object) YeemiaoApp.getInstance().getAppComponent().getVersion());
        request.addParam("sysVersion", (Object) Build.VERSION.RELEASE);
        request.addParam("model", (Object) Build.MODEL);
        request.addParam("deviceType", 20);
        request.addParam("time", (Object) pageId);
        ApiClient.enqueueWithDialog(activity, request, callback, false);
    }


    /**
     * 新版本的用户同一登录
     *
     * @param userAccount
     * @param password
     * @param callback
     */
    public static void loginByPassword(String userAccount, String password, TypedApiCallback<LoginData> callback) {
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "user/login/v3");
        request.addParam("userAccount", (Object) userAccount);
        request.addParam("password", (Object) StringUtils.md5Upper(password));
        request.addParam("loginPolicy", 1);
        ApiClient.enqueueWithDialog(null, request, callback, false);
    }

    public static void loginByVcode(String userAccount, String vcode,
                                    String vcodeToken, TypedApiCallback<LoginData> callback) {
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "user/login/v3");
        request.addParam("userAccount", (Object) userAccount);
        request.addParam("vcode", (Object) vcode);
        request.addParam("vcodeToken", (Object) vcodeToken);
        request.addParam("loginPolicy", 2);
        ApiClient.enqueueWithDialog(null, request, callback, false);
    }

    public static void loginByOperatorToken(String operatorToken, TypedApiCallback<LoginData> callback) {
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "user/login/v3");
        request.addParam("operatorToken", (Object) operatorToken);
        request.addParam("loginPolicy", 3);
        ApiClient.enqueueWithDialog(null, request, callback, false);
    }

    /**
     * 如果没有设置过密码可以通过此方法设置密码
     */
    public static void setPassword(Activity activity, String password,
                                   String mobile, String vcodeToken,
                                   String vcode, TypedApiCallback<Void> callback) {
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "user/setPassword/v2");
        request.addParam("password", (Object) StringUtils.md5Upper(password));
        request.addParam("mobile", (Object) mobile);
        request.addParam("vcodeToken", (Object) vcodeToken);
        request.addParam("vcode", (Object) vcode);
        ApiClient.enqueueWithDialog(activity, request, callback, false);
    }

    public static void bindAccount(Activity activity, String accessToken,
                                   String openId, int platformType,
                                   TypedApiCallback<Void> callback) {
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "user/bindAccount");
        request.addParam("openId", (Object) openId);
        request.addParam("accessToken", (Object) accessToken);
        request.addParam("platformType", platformType);
        ApiClient.enqueueWithDialog(activity, request, callback, false);
    }

    public static void unbindAccount(Activity activity, String unbindAccount,
                                     int platformType, TypedApiCallback<Void> callback) {
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "user/unbindAccount");
        request.addParam("unbindAccount", (Object) unbindAccount);
        request.addParam("platformType", platformType);
        ApiClient.enqueueWithDialog(activity, request, callback, false);
    }

    public static void getLoginToken(String userAccount, String vcode, String vcodeToken, ApiListener<TokenResponse> listener) {
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "user/getLoginToken");
        request.addParam("userAccount", (Object) userAccount);
        request.addParam("vcode", (Object) vcode);
        request.addParam("vcodeToken", (Object) vcodeToken);
        ApiClient.enqueueWithDialog(null, request, listener, false);
    }

    /**
     * 三方登陆
     *
     * @param platformType 平台类型
     * @param openId       openId
     * @param unionId      unionId
     * @param accessToken  accessToken
     * @param nickname     nickname
     * @param callback     callback
     */
    public static void thirdAuth(int platformType,
                                 String openId,
                                 String unionId,
                                 String accessToken,
                                 String nickname,
                                 TypedApiCallback<Token> callback) {
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "user/thirdAuth2");
        request.addParam("platformType", platformType);
        request.addParam("openId", (Object) openId);
        request.addParam("unionId", (Object) unionId);
        request.addParam("accessToken", (Object) accessToken);
        request.addParam("nickname", (Object) nickname);
        ApiClient.enqueueWithDialog(null, request, callback, false);
    }

    public static void updateNickname(Activity activity, String nickname, TypedApiCallback<UserInfo> callback) {
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "user/updateUserInfo");
        Map<String, Object> map = new HashMap<>();
        map.put("nickname", nickname);
        request.addParam("userInfo", map);
        ApiClient.enqueueWithDialog(activity, request, callback, false);
    }

    public static void updateAvatar(Activity activity, String avatar, TypedApiCallback<UserInfo> callback) {
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "user/updateUserInfo");
        Map<String, Object> map = new HashMap<>();
        map.put("avatar", avatar);
        request.addParam("userInfo", map);
        ApiClient.enqueueWithDialog(activity, request, callback, false);
    }

    public static void updateGender(Activity activity, int gender, TypedApiCallback<UserInfo> callback) {
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "user/updateUserInfo");
        Map<String, Object> map = new HashMap<>();
        map.put("gender", gender);
        request.addParam("userInfo", map);
        ApiClient.enqueueWithDialog(activity, request, callback, false);
    }

    public static void updateRegion(Activity activity, Long regionId, TypedApiCallback<UserInfo> callback) {
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "user/updateUserInfo");
        Map<String, Object> map = new HashMap<>();
        map.put("regionId", regionId);
        request.addParam("userInfo", map);
        ApiClient.enqueueWithDialog(activity, request, callback, false);
    }

    public static void updateBirthday(Activity activity, String birthday, TypedApiCallback<UserInfo> callback) {
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "user/updateUserInfo");
        Map<String, Object> map = new HashMap<>();
        map.put("birthday", birthday);
        request.addParam("userInfo", map);
        ApiClient.enqueueWithDialog(activity, request, callback, false);
    }

    public static void updateDescription(Activity activity, String description, TypedApiCallback<UserInfo> callback) {
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "user/updateUserInfo");
        Map<String, Object> map = new HashMap<>();
        map.put("description", description);
        request.addParam("userInfo", map);
        ApiClient.enqueueWithDialog(activity, request, callback, false);
    }

    public static void updateBackgroundUrl(Activity activity, String backgroundUrl, TypedApiCallback<UserInfo> callback) {
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "user/updateUserInfo");
        Map<String, Object> map = new HashMap<>();
        map.put("backgroundUrl", backgroundUrl);
        request.addParam("userInfo", map);
        ApiClient.enqueueWithDialog(activity, request, callback, false);
    }

    public static void cancelAccountByVcode(int registerType, String vCode, String vCodeToken,
                                            TypedApiCallback<Void> callback) {
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "user/cancel");
        request.addParam("vcode", (Object) vCode);
        request.addParam("vcodeToken", (Object) vCodeToken);
        request.addParam("registerType", registerType);
        ApiClient.enqueueWithDialog(null, request, callback, false);
    }

    public static void cancelAccountByThirdParty(int registerType, String openId, String unionId, String accessToken,
                                                 TypedApiCallback<Void> callback) {
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "user/cancel");
        request.addParam("registerType", registerType);
        request.addParam("openId", (Object) openId);
        request.addParam("unionId", (Object) unionId);
        request.addParam("accessToken", (Object) accessToken);
        ApiClient.enqueueWithDialog(null, request, callback, false);
    }

    public static void getHomePageStatistics(long targetUserId, TypedApiCallback<ResultHomePageStatistics> callback) {
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "bbs/homepage/statistics");
        request.addParam("targetUserId", targetUserId);
        ApiClient.enqueueWithDialog(null, request, callback, false);
    }

    public static void getFlashAuthConfig(TypedApiCallback<Void> callback) {
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "common/flashauth/config");
        request.addParam("deviceType", 1);
        request.addParam("vendorName", (Object) "jg");
        request.addParam("version", (Object) Build.VERSION.RELEASE);
        ApiClient.enqueueWithDialog(null, request, callback, false);
    }

    public static void loadPrivacyPolicy(okhttp3.Callback callback) {
        ApiClient.enqueue(UrlRequest.of(getPrivacyPolicyUrl()), callback);
    }

    public static void getUserSettings(TypedApiCallback<UserSettingsInfo> callback) {
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "user/getUserSettings");
        request.addParam("vendorName", (Object) "jg");
        ApiClient.enqueueWithDialog(null, request, callback, false);
    }

    public static void updateUserSettings(boolean personalizedRecommend, TypedApiCallback<Void> callback) {
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "user/updateUserSettings");
        HashMap<String, Object> map = new HashMap<>();
        map.put("personalizedRecommend", personalizedRecommend ? 1 : 0);
        request.addParam("userSettings", map);
        ApiClient.enqueueWithDialog(null, request, callback, false);
    }

    /**
     * 注销流程网址
     */
    public static String getLogoutUrl() {
        return "https://api.example/app-page/logout.html";
    }

    /**
     * 注销引导网址
     */
    public static String getLogoutGuideUrl() {
        return "https://api.example/app-page/logout-guide.html";
    }

}
