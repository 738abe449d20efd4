/*
 * Static request builders. Each method creates one JsonPostRequest for a host and path, copies its
 * arguments into named body fields and hands it, with the caller's callback or listener, to
 * ApiClient.enqueueWithDialog. Results arrive later through that callback; nothing is returned. No
 * state is kept and no call order is needed. Methods that take an Activity pass it on, and the
 * rest pass null. Shared field groups come from putGrowUpParams, putPageParams and
 * ApiConfig.putAreaParams, so related requests use the same field names.
 */
package com.evrodor.module.base.api;

import android.app.Activity;

import com.evrodor.module.base.api.response.LoginResponse;
import com.evrodor.module.base.api.response.VerifyLoginResponse;
import com.evrodor.module.base.api.response.result.ResultArticleCommentList;
import com.evrodor.module.base.api.response.result.ResultForumTopic;
import com.evrodor.module.base.api.response.result.ResultSignIn;
import com.evrodor.module.base.api.response.result.ResultTicketCheckIn;
import com.evrodor.module.base.api.response.result.ResultWaitSignVaccine;
import com.evrodor.module.base.model.db.DBActivity;
import com.evrodor.module.base.model.db.DBFunction;
import com.evrodor.module.base.model.db.DBHospitalAnnouncement;
import com.evrodor.module.base.model.db.DBHospitalAppointmentConfig;
import com.evrodor.module.base.model.db.DBHospitalService;
import com.evrodor.module.base.model.db.DBTopic;
import com.evrodor.module.base.model.db.DBVaccineDetail;
import com.evrodor.module.base.model.vo.Advertisement;
import com.evrodor.module.base.model.vo.Appointment;
import com.evrodor.module.base.model.vo.Article;
import com.evrodor.module.base.model.vo.ChildAgeInfo;
import com.evrodor.module.base.model.vo.GrowRecord;
import com.evrodor.module.base.model.vo.GrowRemind;
import com.evrodor.module.base.model.vo.InoculateFeedback;
import com.evrodor.module.base.model.vo.JLQData;
import com.evrodor.module.base.model.vo.LessonDetail;
import com.evrodor.module.base.model.vo.LessonPlayInfo;
import com.evrodor.module.base.model.vo.PointReward;
import com.evrodor.module.base.model.vo.PointRule;
import com.evrodor.module.base.model.vo.SubjectCategory;

import java.util.List;
import java.util.Map;

/**
 * The requests of the model services (advertisements, sign-in, growth records, forum, articles,
 * hospitals, informed consent, points) that no other *Api class holds.
 */
public class AdvertisementApi {

    // ---------------- advertisements ----------------

    /**
     * 按类型查询广告, 返回以类型为key的广告列表
     */
    public static void requestAdvertisements(Activity activity, List<Number> types, List<Long> regionIds, List<Float> recordTimes, List<Long> excludedIds, TypedApiCallback<Map<String, List<Advertisement>>> callback) {
        // Delegates with a null userId, so both overloads build the same request.
        requestAdvertisements(activity, types, regionIds, recordTimes, excludedIds, null, callback);
    }

    public static void requestAdvertisements(Activity activity, List<Number> types, List<Long> regionIds, List<Float> recordTimes, List<Long> excludedIds, Long userId, TypedApiCallback<Map<String, List<Advertisement>>> callback) {
        JsonPostRequest post = JsonPostRequest.of("https://dm.app.example/", "ad/getAdvertisements");
        post.addParam("types", types);
        post.addParam("regionIds", regionIds);
        post.addParam("recordTimes", recordTimes);
        // The Java name excludedIds is sent under the field name "excludeIds"; the server reads
        // the field name, not the variable.
        post.addParam("excludeIds", excludedIds);
        // Added even when null. How a null value is written is up to JsonPostRequest.addParam.
        post.addParam("userId", userId);
        ApiClient.enqueueWithDialog(activity, post, callback, false);
    }

    // ---------------- sign-in ----------------

    public static void passwordLogin(String phone, String password, ApiListener<LoginResponse> listener) {
        // The sign-in methods take no Activity and pass null as the first argument of
        // enqueueWithDialog. They report through an ApiListener instead of a TypedApiCallback.
        JsonPostRequest post = JsonPostRequest.of("https://api.example/", "user/login");
        post.addParam("mobile", phone);
        post.addParam("password", password);
        ApiClient.enqueueWithDialog(null, post, listener, false);
    }

    /**
     * Sends the same three fields as phoneLogin, to a different path. The answer is parsed as a
     * VerifyLoginResponse rather than a LoginResponse.
     */
    public static void loginByVerifyCode(String phone, String verifyCode, String expriedCode, ApiListener<VerifyLoginResponse> listener) {
        JsonPostRequest post = JsonPostRequest.of("https://api.example/", "user/loginByVerifyCode");
        post.addParam("mobile", phone);
        post.addParam("vcode", verifyCode);
        // expriedCode travels as "vcodeToken", the token that goes with the verification code.
        post.addParam("vcodeToken", expriedCode);
        ApiClient.enqueueWithDialog(null, post, listener, false);
    }

    public static void phoneLogin(String phone, String code, String expriedCode, ApiListener<LoginResponse> listener) {
        JsonPostRequest post = JsonPostRequest.of("https://api.example/", "user/phoneLogin");
        post.addParam("mobile", phone);
        post.addParam("vcode", code);
        post.addParam("vcodeToken", expriedCode);
        ApiClient.enqueueWithDialog(null, post, listener, false);
    }

    public static void thirdAuthLogin(int thirdTypeId, String openId, String accessToken, String name, String avatar, ApiListener<LoginResponse> listener) {
        JsonPostRequest post = JsonPostRequest.of("https://api.example/", "user/thirdAuthLogin");
        // thirdTypeId is sent as "platformType" and name as "nickname".
        post.addParam("platformType", thirdTypeId);
        post.addParam("openId", openId);
        post.addParam("accessToken", accessToken);
        post.addParam("nickname", name);
        post.addParam("avatar", avatar);
        ApiClient.enqueueWithDialog(null, post, listener, false);
    }

    public static void tokenLogin(String token, int type, String uid, String pfUrl, String name, String idSign, ApiListener<LoginResponse> listener) {
        JsonPostRequest post = JsonPostRequest.of("https://api.example/", "user/tokenLogin");
        // The token argument is sent under "loginToken". type is a primitive, so it is always
        // present.
        post.addParam("loginToken", token);
        post.addParam("type", type);
        post.addParam("uid", uid);
        post.addParam("pfUrl", pfUrl);
        post.addParam("name", name);
        post.addParam("idSign", idSign);
        ApiClient.enqueueWithDialog(null, post, listener, false);
    }

    /**
     * One request carries three groups: the SMS code fields, the image code pair (imgCodeId,
     * imgCode) and the third-party profile (openId, nickname, headImgUrl).
     */
    public static void bindPhone(String phone, String code, String expriedCode, int imgCodeId, String imgCode, String openId, String nickName, String headImgUrl, ApiListener<LoginResponse> listener) {
        JsonPostRequest post = JsonPostRequest.of("https://api.example/", "user/bindPhone");
        post.addParam("mobile", phone);
        post.addParam("vcode", code);
        post.addParam("vcodeToken", expriedCode);
        // imgCodeId is an int, so a value is always sent, 0 when the caller has none.
        post.addParam("imgCodeId", imgCodeId);
        post.addParam("imgCode", imgCode);
        post.addParam("openId", openId);
        post.addParam("nickname", nickName);
        post.addParam("headImgUrl", headImgUrl);
        ApiClient.enqueueWithDialog(null, post, listener, false);
    }

    public static void checkPhoneRegistered(String phone, TypedApiCallback<Boolean> callback) {
        JsonPostRequest post = JsonPostRequest.of("https://api.example/", "user/checkMobileRegistered");
        post.addParam("mobile", phone);
        ApiClient.enqueueWithDialog(null, post, callback, false);
    }

    /**
     * Posts the phone, the code the user entered and its type. The callback is typed Void, so
     * success carries no data.
     */
    public static void sendVerifyCode(Activity activity, String phone, String code, int type, TypedApiCallback<Void> callback) {
        JsonPostRequest post = JsonPostRequest.of("https://api.example/", "user/verifyPhoneCode");
        post.addParam("mobile", phone);
        post.addParam("vcode", code);
        post.addParam("type", type);
        ApiClient.enqueueWithDialog(activity, post, callback, false);
    }

    // ---------------- children ----------------

    public static void deleteRemoteChild(String childId, TypedApiCallback<Integer> callback) {
        // Same body as deleteSharedChild; only the path differs. The callback receives an Integer
        // from the server.
        JsonPostRequest post = JsonPostRequest.of("https://api.example/", "child/deleteRemoteChild");
        post.addParam("childId", childId);
        ApiClient.enqueueWithDialog(null, post, callback, false);
    }

    public static void deleteSharedChild(String childId, TypedApiCallback<Integer> callback) {
        JsonPostRequest post = JsonPostRequest.of("https://api.example/", "child/deleteShareVchild");
        post.addParam("childId", childId);
        ApiClient.enqueueWithDialog(null, post, callback, false);
    }

    public static void checkAddRecordEntry(Activity activity, Long regionId, TypedApiCallback<Integer> callback) {
        JsonPostRequest post = JsonPostRequest.of("https://api.example/", "child/checkAddRecordEntry");
        // regionId is boxed and may be null; it is added as passed.
        post.addParam("regionId", regionId);
        ApiClient.enqueueWithDialog(activity, post, callback, false);
    }

    // ---------------- growth records ----------------

    public static void addGrowUp(Activity activity, long childId, float height, String weight, String image, double gender, double age, TypedApiCallback<GrowRecord> callback) {
        // addGrowUp names the child by childId, while updateGrowUp names the record by eventId.
        // Both then add the same measurement fields through putGrowUpParams.
        JsonPostRequest post = JsonPostRequest.of("https://api.growth.example/", "growup/add");
        post.addParam("childId", childId);
        putGrowUpParams(post, height, weight, image, gender, age);
        ApiClient.enqueueWithDialog(activity, post, callback, false);
    }

    public static void updateGrowUp(Activity activity, long eventId, float height, String weight, String image, double gender, double age, TypedApiCallback<GrowRecord> callback) {
        JsonPostRequest post = JsonPostRequest.of("https://api.growth.example/", "growup/update");
        post.addParam("eventId", eventId);
        putGrowUpParams(post, height, weight, image, gender, age);
        ApiClient.enqueueWithDialog(activity, post, callback, false);
    }

    /**
     * Shared by add and update, so a field changed here changes both requests. weight is passed as
     * a String while height is a float, and gender and age are doubles; each is sent with the type
     * it has here.
     */
    private static void putGrowUpParams(JsonPostRequest post, float height, String weight, String image, double gender, double age) {
        post.addParam("height", height);
        post.addParam("weight", weight);
        post.addParam("image", image);
        post.addParam("gender", gender);
        post.addParam("age", age);
    }

    /**
     * mark, behavior and limit are sent as given; this code does not check them.
     */
    public static void getGrowUpList(Activity activity, long childId, int mark, String behavior, int limit, TypedApiCallback<List<GrowRecord>> callback) {
        JsonPostRequest post = JsonPostRequest.of("https://api.growth.example/", "growup/getGrowUpList");
        post.addParam("childId", childId);
        post.addParam("mark", mark);
        post.addParam("behavior", behavior);
        post.addParam("limit", limit);
        ApiClient.enqueueWithDialog(activity, post, callback, false);
    }

    public static void getGrowUpLastUpdateRecord(Activity activity, List<ChildAgeInfo> infos, TypedApiCallback<List<GrowRemind>> callback) {
        JsonPostRequest post = JsonPostRequest.of("https://api.growth.example/", "growup/getLastUpdateRecord");
        // The list is sent under "childInfos"; how each ChildAgeInfo becomes JSON is up to
        // JsonPostRequest.
        post.addParam("childInfos", infos);
        ApiClient.enqueueWithDialog(activity, post, callback, false);
    }

    // ---------------- forum (JLQ) ----------------

    public static void praiseSubject(Activity activity, long subjectId, long userId, String userName, String userAvatar, ActivityApiCallback<Boolean> callback) {
        // The praise methods send the acting user's name and avatar along with their id. They
        // report through ActivityApiCallback rather than TypedApiCallback.
        JsonPostRequest post = JsonPostRequest.of("https://forum.api.example/", "forum/content/praise-subject");
        post.addParam("subjectId", subjectId);
        post.addParam("userId", userId);
        post.addParam("userName", userName);
        post.addParam("userAvatar", userAvatar);
        ApiClient.enqueueWithDialog(activity, post, callback, false);
    }

    public static void praiseComment(Activity activity, long commentId, Long subjectId, long userId, String userName, String userAvatar, ActivityApiCallback<Boolean> callback) {
        JsonPostRequest post = JsonPostRequest.of("https://forum.api.example/", "forum/content/praiseComment");
        post.addParam("commentId", commentId);
        // subjectId is a boxed Long here, unlike the primitive commentId, so a null can be passed.
        post.addParam("subjectId", subjectId);
        post.addParam("userId", userId);
        post.addParam("userName", userName);
        post.addParam("userAvatar", userAvatar);
        ApiClient.enqueueWithDialog(activity, post, callback, false);
    }

    public static void praiseReply(Activity activity, long replyId, long userId, String userName, String userAvatar, ActivityApiCallback<Boolean> callback) {
        JsonPostRequest post = JsonPostRequest.of("https://forum.api.example/", "forum/content/praiseReply");
        post.addParam("replyId", replyId);
        post.addParam("userId", userId);
        post.addParam("userName", userName);
        post.addParam("userAvatar", userAvatar);
        ApiClient.enqueueWithDialog(activity, post, callback, false);
    }

    public static void cancelPraiseReply(Activity activity, long replyId, long userId, ActivityApiCallback<Boolean> callback) {
        // Undoing a reply praise sends only the reply and user ids, without name or avatar.
        JsonPostRequest post = JsonPostRequest.of("https://forum.api.example/", "forum/content/cancelReplyPraise");
        post.addParam("replyId", replyId);
        post.addParam("userId", userId);
        ApiClient.enqueueWithDialog(activity, post, callback, false);
    }

    public static void commentSubject(Activity activity, String content, long userId, long subjectId, String userName, String userAvatar, ActivityApiCallback<Long> callback) {
        JsonPostRequest post = JsonPostRequest.of("https://forum.api.example/", "forum/content/addSubjectComment");
        post.addParam("content", content);
        post.addParam("userId", userId);
        post.addParam("subjectId", subjectId);
        post.addParam("userName", userName);
        post.addParam("userAvatar", userAvatar);
        // Adds ApiConfig's area fields to this request. The four comment and reply writers call it
        // after their own fields, and pass true as the last argument of enqueueWithDialog where
        // most reads pass false.
        ApiConfig.putAreaParams(post);
        ApiClient.enqueueWithDialog(activity, post, callback, true);
    }

    /**
     * Same path as commentSubject, but the body has no "userId" field, and subjectId is a boxed
     * Long.
     */
    public static void createSubjectComment(Activity activity, String content, Long subjectId, String userName, String userAvatar, ActivityApiCallback<Long> callback) {
        JsonPostRequest post = JsonPostRequest.of("https://forum.api.example/", "forum/content/addSubjectComment");
        post.addParam("content", content);
        post.addParam("subjectId", subjectId);
        post.addParam("userName", userName);
        post.addParam("userAvatar", userAvatar);
        ApiConfig.putAreaParams(post);
        ApiClient.enqueueWithDialog(activity, post, callback, true);
    }

    public static void replyComment(Activity activity, String content, Long userId, Long subjectId, long commentId, String userName, String userAvatar, ActivityApiCallback<Long> callback) {
        JsonPostRequest post = JsonPostRequest.of("https://forum.api.example/", "forum/content/replyComment");
        post.addParam("content", content);
        post.addParam("userId", userId);
        post.addParam("subjectId", subjectId);
        post.addParam("commentId", commentId);
        post.addParam("userName", userName);
        post.addParam("userAvatar", userAvatar);
        ApiConfig.putAreaParams(post);
        ApiClient.enqueueWithDialog(activity, post, callback, true);
    }

    /**
     * Same path as replyComment, but without "subjectId"; the comment is named only by commentId.
     */
    public static void replyCommentById(Activity activity, String content, long userId, long commentId, String userName, String userAvatar, ActivityApiCallback<Long> callback) {
        JsonPostRequest post = JsonPostRequest.of("https://forum.api.example/", "forum/content/replyComment");
        post.addParam("content", content);
        post.addParam("userId", userId);
        post.addParam("commentId", commentId);
        post.addParam("userName", userName);
        post.addParam("userAvatar", userAvatar);
        ApiConfig.putAreaParams(post);
        ApiClient.enqueueWithDialog(activity, post, callback, true);
    }

    public static void getSecondarySubjectCategories(Activity activity, TypedApiCallback<List<SubjectCategory>> callback) {
        // Sends no parameters; the request body holds only what JsonPostRequest adds itself.
        JsonPostRequest post = JsonPostRequest.of("https://forum.api.example/", "forum/content/getSecondarySubjectCategoryList");
        ApiClient.enqueueWithDialog(activity, post, callback, false);
    }

    public static void getForumTopics(Long regionId, TypedApiCallback<List<ResultForumTopic>> callback) {
        JsonPostRequest post = JsonPostRequest.of("https://forum.api.example/", "forum/content/getForumTopicList");
        // A null regionId is added as given.
        post.addParam("regionId", regionId);
        ApiClient.enqueueWithDialog(null, post, callback, false);
    }

    public static void getHotTopics(int page, int pageSize, TypedApiCallback<List<DBTopic>> callback) {
        // Paging is passed through: page and pageSize are sent unchanged and not checked here.
        JsonPostRequest post = JsonPostRequest.of("https://forum.api.example/", "forum/content/getHotTopicList");
        post.addParam("page", page);
        post.addParam("pageSize", pageSize);
        ApiClient.enqueueWithDialog(null, post, callback, false);
    }

    public static void getHomeHotTopics(TypedApiCallback<List<DBTopic>> callback) {
        JsonPostRequest post = JsonPostRequest.of("https://forum.api.example/", "forum/content/getHomeHotTopicList");
        ApiClient.enqueueWithDialog(null, post, callback, false);
    }

    public static void getJlqData(Long regionId, int page, int pageSize, TypedApiCallback<List<JLQData>> callback) {
        JsonPostRequest post = JsonPostRequest.of("https://forum.api.example/", "forum/content/getJlqData");
        post.addParam("regionId", regionId);
        post.addParam("page", page);
        post.addParam("pageSize", pageSize);
        ApiClient.enqueueWithDialog(null, post, callback, false);
    }

    // ---------------- articles ----------------

    public static void getArticlesByCategory(Activity activity, String category, int page, int size, List<Long> regionIds, List<Float> monthAges, TypedApiCallback<List<Article>> callback) {
        JsonPostRequest post = JsonPostRequest.of("https://api.service.example/", "mm/api/article/get-articles-by-category");
        // The category argument goes out under "categoryCode".
        post.addParam("categoryCode", category);
        putPageParams(post, page, size, regionIds, monthAges);
        ApiClient.enqueueWithDialog(activity, post, callback, false);
    }

    public static void getActivities(Activity activity, long categoryId, int area, int page, int size, List<Long> regionIds, List<Float> monthAges, TypedApiCallback<List<DBActivity>> callback) {
        JsonPostRequest post = JsonPostRequest.of("https://api.service.example/", "mm/api/article/get-activities");
        // area is a primitive int, so a value is always sent. putPageParams adds the paging and
        // audience fields shared with the other article lists.
        post.addParam("categoryId", categoryId);
        post.addParam("area", area);
        putPageParams(post, page, size, regionIds, monthAges);
        ApiClient.enqueueWithDialog(activity, post, callback, false);
    }

    public static void getArticles(Activity activity, long categoryId, int area, String category, int page, int size, List<Long> regionIds, List<Float> monthAges, TypedApiCallback<List<Article>> callback) {
        JsonPostRequest post = JsonPostRequest.of("https://api.service.example/", "mm/api/article/get-category-articles");
        // Sends both the numeric "categoryId" and the text "categoryCode".
        post.addParam("categoryId", categoryId);
        post.addParam("area", area);
        post.addParam("categoryCode", category);
        putPageParams(post, page, size, regionIds, monthAges);
        ApiClient.enqueueWithDialog(activity, post, callback, false);
    }

    public static void getHotArticles(Activity activity, List<Long> regionIds, List<Float> monthAges, TypedApiCallback<List<Article>> callback) {
        JsonPostRequest post = JsonPostRequest.of("https://api.service.example/", "mm/api/article/get-hot-articles");
        // Unlike the paged lists, this request sends no page or pageSize fields, only the region
        // and month-age filters.
        post.addParam("regionIds", regionIds);
        post.addParam("monthAges", monthAges);
        ApiClient.enqueueWithDialog(activity, post, callback, false);
    }

    public static void getNewestArticles(Activity activity, List<Long> regionIds, List<Float> monthAges, int size, TypedApiCallback<List<Article>> callback) {
        JsonPostRequest post = JsonPostRequest.of("https://api.service.example/", "mm/api/article/get-newest-articles");
        post.addParam("regionIds", regionIds);
        post.addParam("monthAges", monthAges);
        // size is sent as "pageSize" with no "page" field, so this request always asks for the
        // first batch.
        post.addParam("pageSize", size);
        ApiClient.enqueueWithDialog(activity, post, callback, false);
    }

    /**
     * Writes the four fields shared by getArticlesByCategory, getActivities and getArticles.
     * Renaming a field here changes all three requests.
     */
    private static void putPageParams(JsonPostRequest post, int page, int size, List<Long> regionIds, List<Float> monthAges) {
        post.addParam("page", page);
        post.addParam("pageSize", size);
        post.addParam("regionIds", regionIds);
        post.addParam("monthAges", monthAges);
    }

    public static void getFeedArticleComments(Activity activity, long articleId, Long lastId, int pageNo, long commentId, TypedApiCallback<ResultArticleCommentList> callback) {
        JsonPostRequest post = JsonPostRequest.of("https://api.service.example/", "mm/api/comment/getFeedComments");
        post.addParam("articleId", articleId);
        // lastId is sent as "maxId" and pageNo as "page". A null lastId is added as given.
        post.addParam("maxId", lastId);
        post.addParam("page", pageNo);
        post.addParam("commentId", commentId);
        ApiClient.enqueueWithDialog(activity, post, callback, false);
    }

    // ---------------- points ----------------

    public static void confirmPointsUpdate(TypedApiCallback<String> callback) {
        // Takes no parameters. The callback receives a String from the server.
        JsonPostRequest post = JsonPostRequest.of("https://api.service.example/", "point/confirmPointUpdate");
        ApiClient.enqueueWithDialog(null, post, callback, false);
    }

    public static void getPointRules(TypedApiCallback<List<PointRule>> callback) {
        JsonPostRequest post = JsonPostRequest.of("https://api.service.example/", "point/rule/getPointRules");
        ApiClient.enqueueWithDialog(null, post, callback, false);
    }

    /**
     * Asks for the points of one rule. Unlike getPointRules, it passes the caller's activity to
     * enqueueWithDialog.
     */
    public static void rewardPoints(Activity activity, int ruleId, TypedApiCallback<PointReward> callback) {
        JsonPostRequest post = JsonPostRequest.of("https://api.service.example/", "point/updatePointByRuleId");
        post.addParam("ruleId", ruleId);
        ApiClient.enqueueWithDialog(activity, post, callback, false);
    }

    public static void signIn(int ruleId, TypedApiCallback<ResultSignIn> callback) {
        // Daily sign-in is also keyed by a rule id. It passes no activity, so null goes to
        // enqueueWithDialog.
        JsonPostRequest post = JsonPostRequest.of("https://api.service.example/", "point/signin");
        post.addParam("ruleId", ruleId);
        ApiClient.enqueueWithDialog(null, post, callback, false);
    }

    // ---------------- hospitals, appointments, functions ----------------

    public static void getHospitalAnnouncement(Activity activity, Long hospitalId, TypedApiCallback<DBHospitalAnnouncement> callback) {
        JsonPostRequest post = JsonPostRequest.of("https://api.example/", "notify/announcement/newest");
        // The hospital announcement, appointment config and service list requests all send only
        // "hospitalId", which may be null.
        post.addParam("hospitalId", hospitalId);
        ApiClient.enqueueWithDialog(activity, post, callback, false);
    }

    public static void getHospitalAppointmentConfig(Activity activity, Long hospitalId, TypedApiCallback<DBHospitalAppointmentConfig> callback) {
        JsonPostRequest post = JsonPostRequest.of("https://api.example/", "hospital/appointmentConfig");
        post.addParam("hospitalId", hospitalId);
        ApiClient.enqueueWithDialog(activity, post, callback, false);
    }

    public static void getHospitalServiceList(Activity activity, Long hospitalId, TypedApiCallback<List<DBHospitalService>> callback) {
        JsonPostRequest post = JsonPostRequest.of("https://api.example/", "hospital/serviceList");
        post.addParam("hospitalId", hospitalId);
        ApiClient.enqueueWithDialog(activity, post, callback, false);
    }

    public static void getChildAppointment(Activity activity, Long childId, TypedApiCallback<Appointment> callback) {
        JsonPostRequest post = JsonPostRequest.of("https://api.example/", "appointment/getChildAppointment");
        post.addParam("childId", childId);
        ApiClient.enqueueWithDialog(activity, post, callback, false);
    }

    public static void checkTicketState(Activity activity, String appointmentCode, String hospitalCode, TypedApiCallback<ResultTicketCheckIn> callback) {
        // Both codes are Strings and sent as given. The answer is parsed as a ResultTicketCheckIn.
        JsonPostRequest post = JsonPostRequest.of("https://api.example/", "appointment/ticket/checkState");
        post.addParam("appointmentCode", appointmentCode);
        post.addParam("hospitalCode", hospitalCode);
        ApiClient.enqueueWithDialog(activity, post, callback, false);
    }

    public static void getFunctions(List<Long> regionIds, TypedApiCallback<List<DBFunction>> callback) {
        // Uses a different host from the other hospital and appointment requests.
        JsonPostRequest post = JsonPostRequest.of("https://dm.service.example/", "common/getAppFunctions");
        post.addParam("regionIds", regionIds);
        ApiClient.enqueueWithDialog(null, post, callback, false);
    }

    // ---------------- informed consent ----------------

    public static void getConsentUrl(Activity activity, Long childId, String inoculateTime, String vccId, TypedApiCallback<DBVaccineDetail> callback) {
        // Its result type is DBVaccineDetail, the same as getVaccineDetail, though it posts to a
        // different path with different fields.
        JsonPostRequest post = JsonPostRequest.of("https://api.example/", "vcc/paper/getConsentUrl");
        post.addParam("childId", childId);
        post.addParam("inoculateTime", inoculateTime);
        post.addParam("vccId", vccId);
        ApiClient.enqueueWithDialog(activity, post, callback, false);
    }

    public static void getVaccineDetail(Activity activity, Long childId, String vaccineInjectStatusOutId, String vaccineCode, TypedApiCallback<DBVaccineDetail> callback) {
        JsonPostRequest post = JsonPostRequest.of("https://api.example/", "vcc/paper/getVaccineDetail");
        post.addParam("childId", childId);
        post.addParam("vaccineInjectStatusOutId", vaccineInjectStatusOutId);
        post.addParam("vaccineCode", vaccineCode);
        ApiClient.enqueueWithDialog(activity, post, callback, false);
    }

    public static void getSelfCheckingUrl(Activity activity, Long childId, TypedApiCallback<String> callback) {
        JsonPostRequest post = JsonPostRequest.of("https://api.example/", "vcc/paper/getSelfCheckingUrl");
        post.addParam("childId", childId);
        ApiClient.enqueueWithDialog(activity, post, callback, false);
    }

    public static void getSignStatus(String signId, TypedApiCallback<Boolean> callback) {
        JsonPostRequest post = JsonPostRequest.of("https://api.example/", "vcc/paper/getSignStatus");
        // signId is the only field sent. The callback receives a Boolean.
        post.addParam("signId", signId);
        ApiClient.enqueueWithDialog(null, post, callback, false);
    }

    public static void getWaitSignVaccine(Long childId, String tagRelation, TypedApiCallback<ResultWaitSignVaccine> callback) {
        // tagRelation is a String and is sent as given, next to the possibly null childId.
        JsonPostRequest post = JsonPostRequest.of("https://api.example/", "vcc/paper/getWaitSignVaccine");
        post.addParam("childId", childId);
        post.addParam("tagRelation", tagRelation);
        ApiClient.enqueueWithDialog(null, post, callback, false);
    }

    // ---------------- inoculation feedback ----------------

    public static void getFeedbackOptions(Activity activity, TypedApiCallback<List<InoculateFeedback>> callback, boolean showDialog) {
        JsonPostRequest post = JsonPostRequest.of("https://api.service-host.example/", "appmsgmanage/getFeedbackOptionList");
        // The caller's showDialog is passed straight through as the last argument of
        // enqueueWithDialog.
        ApiClient.enqueueWithDialog(activity, post, callback, showDialog);
    }

    public static void getFeedback(Activity activity, Long childId, List<String> images, String content, int type, TypedApiCallback<InoculateFeedback> callback) {
        JsonPostRequest post = JsonPostRequest.of("https://api.service-host.example/", "appmsgmanage/getFeedback");
        post.addParam("childId", childId);
        // The image list is sent as "imgUrls".
        post.addParam("imgUrls", images);
        post.addParam("content", content);
        post.addParam("type", type);
        ApiClient.enqueueWithDialog(activity, post, callback, true);
    }

    public static void submitFeedback(Activity activity, Long childId, String remark, String content, List<String> images, int type, long code, TypedApiCallback<Void> callback) {
        JsonPostRequest post = JsonPostRequest.of("https://api.service-host.example/", "appmsgmanage/feedback");
        post.addParam("childId", childId);
        post.addParam("remark", remark);
        post.addParam("content", content);
        post.addParam("imgUrls", images);
        post.addParam("type", type);
        // code is a primitive long, so it is always present, 0 if the caller has nothing better.
        post.addParam("code", code);
        ApiClient.enqueueWithDialog(activity, post, callback, true);
    }

    // ---------------- mother lessons ----------------

    public static void getLessonDetail(Activity activity, String code, TypedApiCallback<LessonDetail> callback) {
        // code is sent as given, under the field name "code".
        JsonPostRequest post = JsonPostRequest.of("https://api.example/", "mc/course/getCourseDetail");
        post.addParam("code", code);
        ApiClient.enqueueWithDialog(activity, post, callback, false);
    }

    /**
     * The play addresses of a lesson's audio and video, keyed by media type.
     */
    public static void getLessonPlayInfo(Activity activity, String courseCode, String userNo, TypedApiCallback<Map<String, List<LessonPlayInfo>>> callback, boolean showDialog) {
        JsonPostRequest post = JsonPostRequest.of("https://api.example/", "mc/course/getPlayInfo");
        post.addParam("courseCode", courseCode);
        post.addParam("userNo", userNo);
        // Like getFeedbackOptions, it lets the caller choose the last argument of
        // enqueueWithDialog.
        ApiClient.enqueueWithDialog(activity, post, callback, showDialog);
    }

    public static void addFavorite(Activity activity, Long courseId, TypedApiCallback<Boolean> callback) {
        // addFavorite and removeFavorite differ only in path. Both send "courseId", pass true as
        // the last argument of enqueueWithDialog and report a Boolean.
        JsonPostRequest post = JsonPostRequest.of("https://api.example/", "mc/course/favorites/add");
        post.addParam("courseId", courseId);
        ApiClient.enqueueWithDialog(activity, post, callback, true);
    }

    public static void removeFavorite(Activity activity, Long courseId, TypedApiCallback<Boolean> callback) {
        JsonPostRequest post = JsonPostRequest.of("https://api.example/", "mc/course/favorites/remove");
        post.addParam("courseId", courseId);
        ApiClient.enqueueWithDialog(activity, post, callback, true);
    }
}
