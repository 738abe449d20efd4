package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Account and sign-in calls of the app: com.evrodor.module.base.model.account.UserApi (sign-in,
 * register, passwords, user info and settings, log out, cancel), AdvertisementApi's sign-in calls
 * of UserService (user/login, user/phoneLogin, user/checkMobileRegistered, user/verifyPhoneCode),
 * VerifyCodeApi (user/sendMobileVCode), ArticleApi.getActivityToken (user/getActivityToken)
 * and TokenInterceptor's token refresh (user/updateLoginToken), and the third-party sign-in
 * (user/thirdAuth2, user/bindMobile/v2, user/thirdBindAccount), which knows a platform account by
 * its platform type and openId (the platform's tokens can't be checked here).
 * Passwords are kept as the app sends them (upper-case MD5 hex). A phone number may stand for
 * several accounts; a code sign-in then lists them all.
 */
public class AccountEndpoints {

    /** UserApi.loginByPassword / loginByVcode / loginByOperatorToken: the "loginPolicy" values. */
    static final int LOGIN_PASSWORD = 1;
    static final int LOGIN_VCODE = 2;
    static final int LOGIN_OPERATOR = 3;
    /** User.TYPE_PHONE: the UserInfo.registerType of an account registered with its phone number. */
    static final int REGISTER_PHONE = 0;

    private final Store store;
    /** A third-party platform's account ("platformType:openId") -> the account it signs in to. */
    private final Map<String, Long> thirdParty = new java.util.LinkedHashMap<>();

    private AccountEndpoints(Store store) {
        this.store = store;
    }

    public static void register(BackendServer server) {
        AccountEndpoints a = new AccountEndpoints(server.store());
        server.open("user/sendMobileVCode", a::sendCode);
        server.open("user/login/v3", a::login);
        server.open("user/getLoginToken", a::getLoginToken);
        server.open("user/getRegisterToken", a::getRegisterToken);
        server.open("user/register", a::register);
        server.open("user/getResetPasswordToken", a::getResetPasswordToken);
        server.open("user/resetPassword", a::resetPassword);
        server.open("user/updateLoginToken", a::updateLoginToken);
        server.open("user/login", a::loginWithToken);
        server.open("user/phoneLogin", a::loginWithToken);
        server.open("user/checkMobileRegistered", a::checkMobileRegistered);
        server.open("user/verifyPhoneCode", a::verifyPhoneCode);
        server.post("user/bindMobile", a::bindMobile);
        server.post("user/setPassword/v2", a::setPassword);
        server.post("user/modifyPassword/v2", a::modifyPassword);
        server.post("user/logout", a::logout);
        server.post("user/getUserInfo", a::getUserInfo);
        server.post("user/getActivityToken", a::activityToken);
        server.post("child/findChildCombinInfoListByUser", a::children);
        server.post("user/updateUserInfo", a::updateUserInfo);
        server.post("user/getUserSettings", a::getUserSettings);
        server.post("user/updateUserSettings", a::updateUserSettings);
        server.post("user/cancel", a::cancel);
        server.open("common/flashauth/config", a::flashAuthConfig);
        server.open("user/thirdAuth2", a::thirdAuth);
        server.open("user/thirdBindAccount", a::thirdBindAccount);
        server.open("user/bindMobile/v2", a::bindMobileForThirdParty);
        server.post("user/bindAccount", a::unsupported);
        server.post("user/unbindAccount", a::unsupported);
        server.open("user/thirdAuthLogin", a::unsupported);
        server.open("user/tokenLogin", a::unsupported);
        server.open("user/bindPhone", a::unsupported);
    }

    /** VerifyCodeApi.sendCode: keeps a code for the phone ("sent": see Store.lastCode / the log). -> ResultVcodeToken */
    Object sendCode(Call c) throws ApiError {
        String mobile = c.required("mobile");
        Long type = c.number("type");
        JsonObject data = new JsonObject();
        data.addProperty("vcodeToken", store.sendCode(mobile, type == null ? 0 : type.intValue()));
        return data;
    }

    /** UserApi.loginBy*: -> LoginData {bindMobileStatus, loginResultList:[{token, loginTypeStr, userId, childNameList}]} */
    Object login(Call c) throws ApiError {
        Long policy = c.number("loginPolicy");
        Store.User user;
        String loginType;
        if (policy != null && policy == LOGIN_PASSWORD) {
            String mobile = c.required("userAccount");
            String password = c.required("password");
            user = store.userByMobile(mobile);
            if (user == null) {
                throw new ApiError(Codes.NO_ACCOUNT, "该手机号未注册");
            }
            if (user.password == null || !user.password.equalsIgnoreCase(password)) {
                throw new ApiError(Codes.WRONG_PASSWORD, "账号或密码错误");
            }
            loginType = "密码登录";
        } else if (policy != null && policy == LOGIN_VCODE) {
            String mobile = c.required("userAccount");
            store.useCode(mobile, c.string("vcode"), c.string("vcodeToken"));
            java.util.List<Store.User> accounts = store.usersByMobile(mobile);
            if (accounts.size() > 1) {
                // A phone that stands for several accounts: one token each, the app lets the user pick.
                return accountList(accounts, "验证码登录");
            }
            user = accounts.isEmpty() ? null : accounts.get(0);
            if (user == null) {
                // A verified phone without an account signs up with the code.
                user = store.addUser(mobile, null, REGISTER_PHONE);
            }
            loginType = "验证码登录";
        } else if (policy != null && policy == LOGIN_OPERATOR) {
            throw new ApiError(Codes.UNSUPPORTED, "一键登录不可用,请使用验证码登录");
        } else {
            throw new ApiError(Codes.BAD_PARAMETER, "不支持的登录方式");
        }
        return accountList(java.util.Collections.singletonList(user), loginType);
    }

    /** LoginData: a token for each account, with its children's names -> {bindMobileStatus, loginResultList} */
    private JsonObject accountList(java.util.List<Store.User> users, String loginType) {
        JsonArray list = new JsonArray();
        for (Store.User user : users) {
            JsonObject account = new JsonObject();
            account.addProperty("token", store.openSession(user.id).token);
            account.addProperty("loginTypeStr", loginType);
            account.addProperty("userId", user.id);
            JsonArray names = new JsonArray();
            synchronized (store) {
                for (JsonElement child : user.children) {
                    JsonObject o = child.getAsJsonObject();
                    if (o.has("name") && !o.get("name").isJsonNull()) {
                        names.add(o.get("name").getAsString());
                    }
                }
            }
            account.add("childNameList", names);
            list.add(account);
        }
        JsonObject data = new JsonObject();
        data.addProperty("bindMobileStatus", users.get(0).mobile != null ? 1 : 0);
        data.add("loginResultList", list);
        return data;
    }

    /**
     * AdvertisementApi.passwordLogin (user/login: mobile and the password as typed) and phoneLogin
     * (user/phoneLogin: mobile, vcode, vcodeToken; a verified phone without an account signs up):
     * the sign-in whose answer is the token itself -> LoginResponse.LoginData {token, isSetPwd}
     */
    Object loginWithToken(Call c) throws ApiError {
        String mobile = c.required("mobile");
        Store.User user = store.userByMobile(mobile);
        if (c.path.equals("user/login")) {
            String password = c.required("password");
            // Not "011" (Codes.NO_ACCOUNT), which LoginResponse reads as "validate this sign-in".
            if (user == null || user.password == null || !user.password.equalsIgnoreCase(BackendServer.md5Hex(password))) {
                throw new ApiError(Codes.WRONG_PASSWORD, "账号或密码错误");
            }
        } else {
            store.useCode(mobile, c.string("vcode"), c.string("vcodeToken"));
            if (user == null) {
                user = store.addUser(mobile, null, REGISTER_PHONE);
            }
        }
        JsonObject data = token(store.openSession(user.id).token);
        data.addProperty("isSetPwd", user.password != null ? 0 : 1);
        return data;
    }

    /** AdvertisementApi.checkPhoneRegistered -> Boolean */
    Object checkMobileRegistered(Call c) throws ApiError {
        return store.userByMobile(c.required("mobile")) != null;
    }

    /** AdvertisementApi.sendVerifyCode (user/verifyPhoneCode): the code last sent to the phone with this type is checked and used -> Void */
    Object verifyPhoneCode(Call c) throws ApiError {
        Long type = c.number("type");
        store.useCode(c.required("mobile"), type == null ? 0 : type.intValue(), c.string("vcode"));
        return null;
    }

    /** UserApi.bindMobile: the signed-in account takes a verified phone that no other account holds -> Void */
    Object bindMobile(Call c) throws ApiError {
        Store.User user = c.user();
        String mobile = c.required("mobile");
        store.useCode(mobile, c.string("vcode"), c.string("vcodeToken"));
        Store.User holder = store.userByMobile(mobile);
        if (holder != null && holder.id != user.id) {
            throw new ApiError(Codes.ACCOUNT_EXISTS, "该手机号已绑定其他账号");
        }
        synchronized (store) {
            user.mobile = mobile;
        }
        store.log("account " + user.id + " bound to " + mobile);
        return null;
    }

    /** UserApi.getLoginToken: sign-in with a verification code -> Token {token} */
    Object getLoginToken(Call c) throws ApiError {
        String mobile = c.required("userAccount");
        store.useCode(mobile, c.string("vcode"), c.string("vcodeToken"));
        Store.User user = store.userByMobile(mobile);
        if (user == null) {
            throw new ApiError(Codes.NO_ACCOUNT, "该手机号未注册");
        }
        return token(store.openSession(user.id).token);
    }

    /** UserApi.getRegisterToken -> ResultRegisterToken {registerToken} */
    Object getRegisterToken(Call c) throws ApiError {
        String mobile = c.required("mobile");
        store.useCode(mobile, c.string("vcode"), c.string("vcodeToken"));
        if (store.userByMobile(mobile) != null) {
            throw new ApiError(Codes.ACCOUNT_EXISTS, "该手机号已注册");
        }
        JsonObject data = new JsonObject();
        data.addProperty("registerToken", store.issueTicket("register", mobile));
        return data;
    }

    /** UserApi.register -> ResultRegister {token, userId} */
    Object register(Call c) throws ApiError {
        String mobile = c.required("mobile");
        String password = c.required("password");
        store.useTicket("register", mobile, c.string("registerToken"));
        if (store.userByMobile(mobile) != null) {
            throw new ApiError(Codes.ACCOUNT_EXISTS, "该手机号已注册");
        }
        Store.User user = store.addUser(mobile, password, REGISTER_PHONE);
        JsonObject data = new JsonObject();
        data.addProperty("token", store.openSession(user.id).token);
        data.addProperty("userId", user.id);
        return data;
    }

    /** UserApi.getResetPasswordToken -> ResultRestPassToken {resetPasswordToken} */
    Object getResetPasswordToken(Call c) throws ApiError {
        String mobile = c.required("mobile");
        store.useCode(mobile, c.string("vcode"), c.string("vcodeToken"));
        if (store.userByMobile(mobile) == null) {
            throw new ApiError(Codes.NO_ACCOUNT, "该手机号未注册");
        }
        JsonObject data = new JsonObject();
        data.addProperty("resetPasswordToken", store.issueTicket("reset", mobile));
        return data;
    }

    /** UserApi.resetPassword -> Void */
    Object resetPassword(Call c) throws ApiError {
        String mobile = c.required("mobile");
        String password = c.required("password");
        store.useTicket("reset", mobile, c.string("resetPasswordToken"));
        Store.User user = store.userByMobile(mobile);
        if (user == null) {
            throw new ApiError(Codes.NO_ACCOUNT, "该手机号未注册");
        }
        synchronized (store) {
            user.password = password;
        }
        store.log("password of account " + user.id + " reset");
        return null;
    }

    /** UserApi.setPassword: for an account without a password, checked with a code -> Void */
    Object setPassword(Call c) throws ApiError {
        Store.User user = c.user();
        String password = c.required("password");
        String mobile = c.has("mobile") ? c.string("mobile") : user.mobile;
        if (mobile == null || !mobile.equals(user.mobile)) {
            throw new ApiError(Codes.BAD_PARAMETER, "手机号与账号不符");
        }
        store.useCode(mobile, c.string("vcode"), c.string("vcodeToken"));
        synchronized (store) {
            user.password = password;
        }
        store.log("password of account " + user.id + " set");
        return null;
    }

    /** UserApi.modifyPassword: the old password must match; a code, when sent, too -> Void */
    Object modifyPassword(Call c) throws ApiError {
        Store.User user = c.user();
        String oldPassword = c.required("oldPassword");
        String newPassword = c.required("newPassword");
        if (c.has("mobile") && !c.string("mobile").equals(user.mobile)) {
            throw new ApiError(Codes.BAD_PARAMETER, "手机号与账号不符");
        }
        if (c.has("vcode") || c.has("vcodeToken")) {
            store.useCode(user.mobile, c.string("vcode"), c.string("vcodeToken"));
        }
        if (user.password == null || !user.password.equalsIgnoreCase(oldPassword)) {
            throw new ApiError(Codes.WRONG_PASSWORD, "原密码错误");
        }
        synchronized (store) {
            user.password = newPassword;
        }
        store.log("password of account " + user.id + " changed");
        return null;
    }

    /**
     * TokenInterceptor.refreshToken: the token it sends may have expired (that is why it refreshes)
     * but must be one the server issued and still holds; the old one stops working. -> Token {token}
     */
    Object updateLoginToken(Call c) throws ApiError {
        Store.Session old = store.session(c.token);
        if (old == null || !old.valid || store.userById(old.userId) == null) {
            throw new ApiError(Codes.TOKEN_INVALID, "登录已失效,请重新登录");
        }
        Store.Session fresh = store.openSession(old.userId);
        synchronized (store) {
            old.valid = false;
        }
        return token(fresh.token);
    }

    /** UserApi.logout: the token stops working -> Void */
    Object logout(Call c) {
        synchronized (store) {
            c.session().valid = false;
        }
        store.log("account " + c.session().userId + " logged out");
        return null;
    }

    /** UserApi.getUserInfo -> UserInfo */
    Object getUserInfo(Call c) throws ApiError {
        return userInfo(c.user());
    }

    /** ArticleApi.getActivityToken: a token of a session of the signed-in account, for the web page that asks for it -> Token {token} */
    Object activityToken(Call c) throws ApiError {
        return token(store.openSession(c.user().id).token);
    }

    /** UserApi.findChildCombinInfoList: the account's children (AccountManager.finishLogin loads them after sign-in) -> List<DBChild> */
    Object children(Call c) throws ApiError {
        Store.User user = c.user();
        synchronized (store) {
            return user.children.deepCopy();
        }
    }

    /** UserApi.update*: the "userInfo" map's fields are stored (uploaded pictures at the address they are served at) -> UserInfo */
    Object updateUserInfo(Call c) throws ApiError {
        Store.User user = c.user();
        JsonObject info = c.object("userInfo");
        synchronized (store) {
            for (Map.Entry<String, JsonElement> e : info.entrySet()) {
                JsonElement v = e.getValue();
                String text = v.isJsonNull() ? null : v.getAsString();
                try {
                    switch (e.getKey()) {
                        case "nickname": user.nickname = text; break;
                        case "avatar": user.avatar = c.fileUrl(text); break;
                        case "gender": user.gender = text == null ? null : v.getAsInt(); break;
                        case "regionId": user.regionId = text == null ? null : v.getAsLong(); break;
                        case "birthday": user.birthday = text; break;
                        case "description": user.description = text; break;
                        case "backgroundUrl": user.backgroundUrl = c.fileUrl(text); break;
                        default: throw new ApiError(Codes.BAD_PARAMETER, "不支持修改 " + e.getKey());
                    }
                } catch (NumberFormatException ex) {
                    throw new ApiError(Codes.BAD_PARAMETER, "参数格式错误 " + e.getKey());
                }
            }
        }
        return userInfo(user);
    }

    /** UserApi.getUserSettings -> UserSettingsInfo {personalizedRecommend} */
    Object getUserSettings(Call c) throws ApiError {
        JsonObject data = new JsonObject();
        data.addProperty("personalizedRecommend", c.user().personalizedRecommend);
        return data;
    }

    /** UserApi.updateUserSettings -> Void */
    Object updateUserSettings(Call c) throws ApiError {
        Store.User user = c.user();
        JsonObject settings = c.object("userSettings");
        if (settings.has("personalizedRecommend")) {
            synchronized (store) {
                user.personalizedRecommend = settings.get("personalizedRecommend").getAsInt();
            }
        }
        return null;
    }

    /** UserApi.cancelAccountByVcode: the account is removed, its tokens stop working -> Void */
    Object cancel(Call c) throws ApiError {
        Store.User user = c.user();
        if (!c.has("vcodeToken")) {
            throw new ApiError(Codes.UNSUPPORTED, "请使用验证码注销");
        }
        store.useCode(user.mobile, c.string("vcode"), c.string("vcodeToken"));
        store.removeUser(user.id);
        return null;
    }

    /** UserApi.getFlashAuthConfig: one-tap sign-in is not offered here -> Void */
    Object flashAuthConfig(Call c) {
        return null;
    }

    /** The platform account of a third-party call: "platformType:openId"; the stand-in can't check its access token, only that one is given. */
    private static String platformAccount(Call c) throws ApiError {
        Long platform = c.number("platformType");
        String openId = c.required("openId");
        c.required("accessToken");
        if (platform == null) {
            throw new ApiError(Codes.BAD_PARAMETER, "缺少参数 platformType");
        }
        return platform + ":" + openId;
    }

    /**
     * UserApi.thirdAuth: a platform account bound to an account with a phone signs in to it; else
     * VCODE_INVALID, which the app reads as "bind a phone number first" -> Token {token}
     */
    Object thirdAuth(Call c) throws ApiError {
        Long userId;
        synchronized (store) {
            userId = thirdParty.get(platformAccount(c));
        }
        Store.User user = userId == null ? null : store.userById(userId);
        if (user == null || user.mobile == null) {
            throw new ApiError(Codes.VCODE_INVALID, "请先绑定手机号");
        }
        return token(store.openSession(user.id).token);
    }

    /**
     * UserApi.bindMobileV2: the verified phone of a platform account. Without an account the phone
     * and the platform account make one (bindMobileStatus 1, signed in); with accounts, they are
     * listed for the user to pick (bindMobileStatus 0, see thirdBindAccount) -> LoginData
     */
    Object bindMobileForThirdParty(Call c) throws ApiError {
        String platformAccount = platformAccount(c);
        String mobile = c.required("mobile");
        store.useCode(mobile, c.string("vcode"), c.string("vcodeToken"));
        java.util.List<Store.User> accounts = store.usersByMobile(mobile);
        if (!accounts.isEmpty()) {
            JsonObject data = accountList(accounts, "手机号登录");
            data.addProperty("bindMobileStatus", 0);
            return data;
        }
        Store.User user = store.addUser(mobile, null, c.number("platformType").intValue());
        synchronized (store) {
            if (c.has("nickname")) {
                user.nickname = c.string("nickname");
            }
            thirdParty.put(platformAccount, user.id);
        }
        store.log("account " + user.id + " made for " + platformAccount);
        return accountList(java.util.Collections.singletonList(user), "第三方登录");
    }

    /** UserApi.thirdBindAccount: the platform account joins the picked account of the phone (its token) -> Token {token} */
    Object thirdBindAccount(Call c) throws ApiError {
        String platformAccount = platformAccount(c);
        String mobile = c.required("mobile");
        Store.Session session = store.session(c.token);
        Store.User user = session == null || !session.valid ? null : store.userById(session.userId);
        if (user == null || !mobile.equals(user.mobile)) {
            throw new ApiError(Codes.BAD_TICKET, "请重新验证手机号");
        }
        synchronized (store) {
            thirdParty.put(platformAccount, user.id);
        }
        store.log("account " + user.id + " bound to " + platformAccount);
        return token(session.token);
    }

    /** Third-party platform binding from the settings: the stand-in can't check a platform's token. */
    Object unsupported(Call c) throws ApiError {
        throw new ApiError(Codes.UNSUPPORTED, "不支持第三方账号,请使用手机号登录");
    }

    private static JsonObject token(String token) {
        JsonObject data = new JsonObject();
        data.addProperty("token", token);
        return data;
    }

    /** UserInfo's fields (com.evrodor.module.base.model.vo.UserInfo). */
    private JsonObject userInfo(Store.User u) {
        synchronized (store) {
            JsonObject o = new JsonObject();
            o.addProperty("id", u.id);
            o.addProperty("avatar", u.avatar);
            o.addProperty("nickname", u.nickname);
            o.addProperty("bindingMobile", u.mobile);
            o.addProperty("regionId", u.regionId);
            o.addProperty("gender", u.gender);
            o.addProperty("birthday", u.birthday);
            o.addProperty("description", u.description);
            o.addProperty("createTime", u.createTime);
            o.addProperty("userCode", String.valueOf(u.id));
            // User.hasSetPW: 0 means a password is set.
            o.addProperty("isSetPwd", u.password != null ? 0 : 1);
            o.addProperty("userType", 0);
            o.addProperty("backgroundUrl", u.backgroundUrl);
            o.addProperty("registerType", u.registerType);
            o.add("bindAccountList", new JsonArray());
            return o;
        }
    }
}
