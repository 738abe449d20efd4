/*
 * Builds each request by joining a fixed path to HOST, adds named parameters through the fluent
 * addParam chain, and hands the result to APIExecutor with the listener and a loading-dialog flag.
 * Every public method takes the same three steps (request, addParam calls, send), so a new call
 * needs only a path, the keys the server reads and a response type for the listener. Keys often
 * differ from the Java parameter names, and the server sees only the key string. Nothing is kept
 * between calls; HOST is the only field.
 */
package com.evrodor.yeemiao.model.api;

import android.app.Activity;

import com.evrodor.common.util.StringUtils;
import com.evrodor.module.base.api.response.GetQuestionDetailedResponse;
import com.evrodor.module.base.api.response.ImageTokenResponse;
import com.evrodor.module.base.api.response.JLQDataDetailedResponse;
import com.evrodor.module.base.api.response.LoginResponse;
import com.evrodor.module.base.api.response.RelateBabyResponse;
import com.evrodor.module.base.model.vo.Appointment;
import com.evrodor.yeemiao.api.response.CreateChargeResponse;
import com.evrodor.yeemiao.api.response.PayMyOrderResponse;
import com.evrodor.yeemiao.api.response.PayOrderResponse;
import com.evrodor.yeemiao.model.api.response.*;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The older version's requests: one static method per server call, each a JSON POST to the API
 * host whose answer the listener's onSuccess type reads (APIExecutor). Paths are the server's
 * (the same server the current version calls; ApiRequest.HOST_PROPERTY points the host at another
 * machine). An activity, when given, shows the loading dialog while the call runs.
 */
public class API {

    /**
     * Every path below is joined to this value by request, so changing it moves every call of this
     * class at once.
     */
    private static final String HOST = "https://z.example/";

    /**
     * Joins HOST and path by plain concatenation and adds no separator, so each path is written
     * relative to HOST with no leading slash.
     */
    private static JsonRequest request(String path) {
        return JsonRequest.create(HOST.concat(path));
    }

    /**
     * Asks for the loading dialog exactly when an activity is given, so a call with a null
     * activity, such as getScancodeAgreement, runs with showLoading false.
     */
    private static void send(Activity activity, JsonRequest request, ResponseListener<?> listener) {
        APIExecutor.execute(activity, request, listener, activity != null);
    }

    /**
     * Passes the caller's flag unchanged, so a call can carry an activity yet ask for no dialog.
     * checkVersion, regionList, getHospitalList, getHospitalDetail, getPreCheckSymptom,
     * getRemindArticles and alPayment use this form.
     */
    private static void send(Activity activity, JsonRequest request, ResponseListener<?> listener, boolean showLoading) {
        APIExecutor.execute(activity, request, listener, showLoading);
    }

    // ---------------- account ----------------

    public static void login(Activity activity, String mobile, String password, ResponseListener<LoginResponse> listener) {
        // The password is sent exactly as given. register and resetPassword pass theirs through
        // StringUtils.md5Upper first.
        send(activity, request("user/login").addParam("mobile", mobile).addParam("password", password), listener);
    }

    public static void thirdAuth(Activity activity, int platformType, String uid, String source, String nickName, ResponseListener<LoginResponse> listener) {
        // The keys differ from the argument names: uid goes out as openId, source as accessToken
        // and nickName as nickname.
        send(activity, request("user/thirdAuth2").addParam("platformType", platformType).addParam("openId", uid)
                .addParam("accessToken", source).addParam("nickname", nickName), listener);
    }

    public static void getMobileVCode(Activity activity, String mobile, int type, ResponseListener<GetMobileVCodeResponse> listener) {
        // type is forwarded as a plain int and is not range-checked here.
        send(activity, request("user/sendMobileVCode").addParam("mobile", mobile).addParam("type", type), listener);
    }

    public static void getRegisterToken(Activity activity, String mobile, String vcode, String vcodeToken, ResponseListener<GetRegisterTokenResponse> listener) {
        // Sends the same three values as getResetPasswordToken; the two differ only in path and
        // response type.
        send(activity, request("user/getRegisterToken").addParam("mobile", mobile).addParam("vcode", vcode)
                .addParam("vcodeToken", vcodeToken), listener);
    }

    public static void register(Activity activity, String mobile, String password, String registerToken, ResponseListener<RegisterResponse> listener) {
        // Hashes the password with StringUtils.md5Upper before adding it, so callers pass the
        // plain text.
        send(activity, request("user/register").addParam("mobile", mobile).addParam("password", StringUtils.md5Upper(password))
                .addParam("registerToken", registerToken), listener);
    }

    public static void getResetPasswordToken(Activity activity, String mobile, String vcode, String vcodeToken, ResponseListener<GetRestPassTokenResponse> listener) {
        send(activity, request("user/getResetPasswordToken").addParam("mobile", mobile).addParam("vcode", vcode)
                .addParam("vcodeToken", vcodeToken), listener);
    }

    public static void resetPassword(Activity activity, String mobile, String password, String resetPasswordToken, ResponseListener<NullDataResponse> listener) {
        // Hashes the password the same way register does, and sends the token under
        // resetPasswordToken.
        send(activity, request("user/resetPassword").addParam("mobile", mobile).addParam("password", StringUtils.md5Upper(password))
                .addParam("resetPasswordToken", resetPasswordToken), listener);
    }

    public static void modifyUserNickName(Activity activity, String nickName, ResponseListener<ModifyUserInfoResponse> listener) {
        // The nickname is nested in a fresh map that is sent as the single userInfo parameter, not
        // as a top-level key.
        Map<String, Object> userInfo = new HashMap<>();
        userInfo.put("nickname", nickName);
        send(activity, request("user/updateUserInfo").addParam("userInfo", userInfo), listener);
    }

    public static void getUserInfoRelative(Activity activity, ResponseListener<UserRelativeInfoResponse> listener) {
        send(activity, request("user/getUserInfoRelative"), listener);
    }

    public static void bindJpushToken(Activity activity, String registrationId, String deviceId, ResponseListener<NullDataResponse> listener) {
        // deviceType is fixed at 1 on every call, so only the registration id and the device id
        // vary.
        send(activity, request("appmsgmanage/device/register").addParam("registrationId", registrationId)
                .addParam("deviceId", deviceId).addParam("deviceType", 1), listener);
    }

    public static void getImageToken(Activity activity, ResponseListener<ImageTokenResponse> listener) {
        send(activity, request("common/getImageToken"), listener);
    }

    public static void checkVersion(Activity activity, int versionCode, ResponseListener<CheckVersionResponse> listener, boolean showLoading) {
        // versionCode goes out under the key buildId, and platform is fixed at 1.
        send(activity, request("version/check").addParam("buildId", versionCode).addParam("platform", 1), listener, showLoading);
    }

    public static void addFeedback(Activity activity, String email, String content, ResponseListener<IntegerResponse> listener) {
        // email and content pass through unchecked, and the answer is an IntegerResponse.
        send(activity, request("feedback/add").addParam("email", email).addParam("content", content), listener);
    }

    public static void getScancodeAgreement(ResponseListener<StringResponse> listener) {
        // Takes no activity, so the two-argument send receives null and asks for no loading
        // dialog.
        send(null, request("dock/scancodeAgreement"), listener);
    }

    public static void statsHomePage(Activity activity, String time, Long childId, ResponseListener<NullDataResponse> listener) {
        // time is a string and childId a boxed Long; both are added as given, and JsonRequest
        // decides how a null is handled.
        send(activity, request("stat/homePage").addParam("time", time).addParam("childId", childId), listener);
    }

    // ---------------- regions ----------------

    public static void regionList(Activity activity, String modifyTime, ResponseListener<RegionListResponse> listener, boolean showLoading) {
        // modifyTime is forwarded as a string, and the caller's showLoading is used.
        send(activity, request("region/list").addParam("modifyTime", modifyTime), listener, showLoading);
    }

    public static void regionInfo(Activity activity, Long regionId, ResponseListener<RegionInfoResponse> listener) {
        send(activity, request("region/info").addParam("regionId", regionId), listener);
    }

    // ---------------- children ----------------

    public static void getChildList(Activity activity, ResponseListener<ChildListResponse> listener) {
        send(activity, request("child/list"), listener);
    }

    public static void getChildDetail(Activity activity, Long childId, ResponseListener<ChildDetailResponse> listener) {
        // childId goes out under childId here, while the updateChild calls send the same id under
        // id.
        send(activity, request("child/findChildDetail").addParam("childId", childId), listener);
    }

    /**
     * Answers with an IntegerResponse, unlike the update calls, which return no data.
     */
    public static void deleteChild(Activity activity, Long childId, ResponseListener<IntegerResponse> listener) {
        send(activity, request("child/deleteChild").addParam("childId", childId), listener);
    }

    public static void updateChildName(Activity activity, Long childId, String name, ResponseListener<NullDataResponse> listener) {
        // All six updateChild methods share this path and each sends id plus exactly one field, so
        // changing two fields takes two requests.
        send(activity, request("child/updateChild").addParam("id", childId).addParam("name", name), listener);
    }

    public static void updateChildNickName(Activity activity, Long childId, String nickName, ResponseListener<NullDataResponse> listener) {
        send(activity, request("child/updateChild").addParam("id", childId).addParam("nickName", nickName), listener);
    }

    public static void updateChildGender(Activity activity, Long childId, Integer gender, ResponseListener<NullDataResponse> listener) {
        // gender is a boxed Integer here but a primitive int in relateChildByManual and in the
        // archive calls.
        send(activity, request("child/updateChild").addParam("id", childId).addParam("gender", gender), listener);
    }

    public static void updateChildBirth(Activity activity, Long childId, String birthday, ResponseListener<NullDataResponse> listener) {
        // birthday is a plain string, and no format is enforced here.
        send(activity, request("child/updateChild").addParam("id", childId).addParam("birthday", birthday), listener);
    }

    public static void updateChildHeadUrl(Activity activity, Long childId, String headUrl, ResponseListener<NullDataResponse> listener) {
        send(activity, request("child/updateChild").addParam("id", childId).addParam("headUrl", headUrl), listener);
    }

    public static void updateChildHospital(Activity activity, Long childId, Long hospitalId, ResponseListener<NullDataResponse> listener) {
        send(activity, request("child/updateChild").addParam("id", childId).addParam("hospitalId", hospitalId), listener);
    }

    public static void decodeChildCode(Activity activity, Long regionId, String regCode, ResponseListener<StringResponse> listener) {
        // regCode goes out under childNo, the key relateChildByPhoneOrCode also uses.
        send(activity, request("dock/decodeChildCode").addParam("regionId", regionId).addParam("childNo", regCode), listener);
    }

    public static void relateChildByPhoneOrCode(Activity activity, Long childId, String phoneNum, String childNo, String birthday, Long regionId, int relateType, ResponseListener<RelateBabyResponse> listener) {
        // Sends all six values on every call, whatever relateType is. childId and regionId are
        // boxed and may be null.
        send(activity, request("dock/childRelation/v2").addParam("childId", childId).addParam("phoneNum", phoneNum)
                .addParam("childNo", childNo).addParam("birthday", birthday).addParam("regionId", regionId)
                .addParam("relateType", relateType), listener);
    }

    public static void relateChildById(Activity activity, long qrcodeId, int relativeId, ResponseListener<?> listener) {
        // This overload omits childId. Both overloads use the same path, so the request differs
        // only by whether childId is present.
        send(activity, request("dock/relateChildById").addParam("qrcodeId", qrcodeId).addParam("relativeId", relativeId), listener);
    }

    public static void relateChildById(Activity activity, long childId, long qrcodeId, int relativeId, ResponseListener<?> listener) {
        // This overload adds childId ahead of the same qrcodeId and relativeId pair.
        send(activity, request("dock/relateChildById").addParam("childId", childId).addParam("qrcodeId", qrcodeId)
                .addParam("relativeId", relativeId), listener);
    }

    public static void relateChildByManual(Activity activity, String birthday, String name, int gender, Long regionId, Long hospitalId, int relativeId, ResponseListener<?> listener) {
        // gender and relativeId are primitive ints and are always sent, while regionId and
        // hospitalId are boxed and may be null.
        send(activity, request("dock/relateChildByManual").addParam("birthday", birthday).addParam("name", name)
                .addParam("gender", gender).addParam("regionId", regionId).addParam("hospitalId", hospitalId)
                .addParam("relativeId", relativeId), listener);
    }

    public static void getChildVaccineList(Activity activity, Long childId, ResponseListener<VaccineListResponse> listener) {
        // The response type is shared with getRelativeVaccine.
        send(activity, request("vcc/childVccList").addParam("childId", childId), listener);
    }

    public static void syncChildVaccine(Activity activity, Long childId, ResponseListener<NullDataResponse> listener) {
        // The response carries no data, so the refreshed list must be read with a separate call
        // such as getChildVaccineList.
        send(activity, request("dock/refreshInoculateLogs").addParam("childId", childId), listener);
    }

    public static void getRelativeVaccine(Activity activity, Long childId, String vaccineId, ResponseListener<VaccineListResponse> listener) {
        // vaccineId is a String and goes out under vccId, as it does in getVaccineDetail.
        send(activity, request("vcc/relationVccList").addParam("childId", childId).addParam("vccId", vaccineId), listener);
    }

    public static void getVaccineDetail(Activity activity, String vaccineId, ResponseListener<VaccineDetailResponse> listener) {
        send(activity, request("vcc/detail").addParam("vccId", vaccineId), listener);
    }

    /**
     * @param vaccineIds the vaccine ids joined by commas
     */
    public static void getVaccineDetailList(Activity activity, String vaccineIds, ResponseListener<VaccineDetailListResponse> listener) {
        // For ids 3 and 7 the caller passes "3,7"; the string is sent whole under vccIds and is
        // not split here.
        send(activity, request("vcc/details").addParam("vccIds", vaccineIds), listener);
    }

    // ---------------- archives ----------------

    public static void getArchiveList(Activity activity, ResponseListener<ArchiveListResponse> listener) {
        send(activity, request("child/archive/list"), listener);
    }

    public static void getArchive(Activity activity, String recordId, ResponseListener<GetArchiveResponse> listener) {
        // recordId is a String in every archive call, unlike the Long ids used for children.
        send(activity, request("child/archive/get").addParam("recordId", recordId), listener);
    }

    public static void addArchive(Activity activity, String name, String birthday, String nation, String fatherName, String motherName, String telephone, String address, int gender, Long regionId, ResponseListener<AddArchiveResponse> listener) {
        // Sends nine fields. gender is a primitive int and is always present, while regionId is
        // boxed and may be null.
        send(activity, request("child/archive/add").addParam("name", name).addParam("birthday", birthday)
                .addParam("nation", nation).addParam("fatherName", fatherName).addParam("motherName", motherName)
                .addParam("telephone", telephone).addParam("address", address).addParam("gender", gender)
                .addParam("regionId", regionId), listener);
    }

    public static void modifyArchive(Activity activity, String recordId, String name, String birthday, String nation, String fatherName, String motherName, String telephone, String address, int gender, Long regionId, ResponseListener<IntegerResponse> listener) {
        // Takes the same fields as addArchive, with recordId first. Every field is sent on each
        // call, so the caller supplies unchanged values too, not only the edited ones.
        send(activity, request("child/archive/modify").addParam("recordId", recordId).addParam("name", name)
                .addParam("birthday", birthday).addParam("nation", nation).addParam("fatherName", fatherName)
                .addParam("motherName", motherName).addParam("telephone", telephone).addParam("address", address)
                .addParam("gender", gender).addParam("regionId", regionId), listener);
    }

    public static void delArchive(Activity activity, String recordId, ResponseListener<IntegerResponse> listener) {
        send(activity, request("child/archive/delete").addParam("recordId", recordId), listener);
    }

    public static void checkIsOpenedArchive(Activity activity, Long regionId, ResponseListener<IntegerResponse> listener) {
        // regionId is boxed, and the answer is an IntegerResponse.
        send(activity, request("child/archive/isOpened").addParam("regionId", regionId), listener);
    }

    // ---------------- growth ----------------

    public static void getGrowUpList(Activity activity, Long childId, int gender, String birthday, ResponseListener<GrowUpListResponse> listener) {
        // Sends gender as an int and birthday as a string alongside childId.
        send(activity, request("growup/getGrowUpList").addParam("childId", childId).addParam("gender", gender)
                .addParam("birthday", birthday), listener);
    }

    public static void addGrowUp(Activity activity, Long childId, float birthMonth, String date, double heightCm, double weightKg, ResponseListener<NullDataResponse> listener) {
        // heightCm and weightKg go out as height and weight, so the units exist only in the Java
        // names. birthMonth is a float, so fractional values pass through.
        send(activity, request("growup/add").addParam("childId", childId).addParam("birthMonth", birthMonth)
                .addParam("date", date).addParam("height", heightCm).addParam("weight", weightKg), listener);
    }

    public static void updateGrowUp(Activity activity, Long eventId, float birthMonth, String date, double heightCm, double weightKg, ResponseListener<NullDataResponse> listener) {
        // Has the same body as addGrowUp, except that eventId replaces childId to name the record
        // being changed.
        send(activity, request("growup/update").addParam("eventId", eventId).addParam("birthMonth", birthMonth)
                .addParam("date", date).addParam("height", heightCm).addParam("weight", weightKg), listener);
    }

    // ---------------- hospitals and appointments ----------------

    public static void getHospitalList(Activity activity, String name, String code, Long regionId, Double lat, Double lng, int page, int pageSize, ResponseListener<HospitalListResponse> listener, boolean showLoading) {
        // All seven filters are added on every call. lat, lng and regionId are boxed and may be
        // null; page and pageSize are primitive.
        send(activity, request("hospital/list").addParam("name", name).addParam("code", code).addParam("regionId", regionId)
                .addParam("lat", lat).addParam("lng", lng).addParam("page", page).addParam("pageSize", pageSize), listener, showLoading);
    }

    public static void getHospitalDetail(Activity activity, Long hospitalId, boolean showLoading, ResponseListener<HospitalDetailResponse> listener) {
        // hospitalId goes out under the key id. showLoading comes before the listener in this
        // signature, the reverse of the other showLoading methods.
        send(activity, request("hospital/detail").addParam("id", hospitalId), listener, showLoading);
    }

    public static void getNearHospital(Activity activity, String lat, String lng, float distance, ResponseListener<HospitalListResponse> listener) {
        // lat and lng are Strings here, unlike the Double pair in getHospitalList, and are added
        // as given. distance is a float.
        send(activity, request("hospital/near").addParam("lat", lat).addParam("lng", lng).addParam("distance", distance), listener);
    }

    public static void getChildHistoryHospitals(Activity activity, Long childId, ResponseListener<HospitalListResponse> listener) {
        // Reuses HospitalListResponse, as the other hospital lists do.
        send(activity, request("hospital/findHisByChildId").addParam("childId", childId), listener);
    }

    public static void getAppointmentHospitalList(Activity activity, String keyword, Long hospitalId, int page, int pageSize, ResponseListener<HospitalListResponse> listener) {
        // keyword goes out under name, the key getHospitalList also uses for its name filter.
        send(activity, request("appointment/hospitalList").addParam("name", keyword).addParam("hospitalId", hospitalId)
                .addParam("page", page).addParam("pageSize", pageSize), listener);
    }

    public static void getAppointmentTimeList(Activity activity, Long hospitalId, String date, String childNo, String birthday, ResponseListener<AppointmentTimeResponse> listener) {
        // childNo and birthday are sent together with the hospital and the date.
        send(activity, request("appointment/getAppointmentTimeList").addParam("hospitalId", hospitalId).addParam("date", date)
                .addParam("childNo", childNo).addParam("birthday", birthday), listener);
    }

    /**
     * @param timeIndex the half-hour slot (Constants.timeRange)
     */
    public static void makeAppointment(Activity activity, Long hospitalId, String date, String refstr, int timeIndex, String nextInoculateDate, Appointment.ExtraInfo info, ResponseListener<AppointmentMakeResponse> listener) {
        // timeIndex goes out under time. info is added as an object, so JsonRequest decides how it
        // is serialised.
        send(activity, request("appointment/make").addParam("hospitalId", hospitalId).addParam("date", date)
                .addParam("refstr", refstr).addParam("time", timeIndex).addParam("nextInoculateDate", nextInoculateDate)
                .addParam("extraInfo", info), listener);
    }

    public static void cancelAppointment(Activity activity, long appointmentId, String qrstr, Integer reason, ResponseListener<NullDataResponse> listener) {
        // reason is a boxed Integer and may be null. qrstr is sent together with the numeric
        // appointment id.
        send(activity, request("appointment/cancel").addParam("appointmentId", appointmentId).addParam("qrstr", qrstr)
                .addParam("reason", reason), listener);
    }

    public static void getAppointmentHistory(Activity activity, ResponseListener<AppointmentHistoryResponse> listener) {
        send(activity, request("appointment/history"), listener);
    }

    public static void getRecentAppointment(Activity activity, Long childId, ResponseListener<AppointmentRecentResponse> listener) {
        // childId is a boxed Long and is added as given.
        send(activity, request("appointment/recent").addParam("childId", childId), listener);
    }

    public static void getCheckInResult(Activity activity, String qrstr, ResponseListener<CheckInResultResponse> listener) {
        // qrstr is the same key cancelAppointment sends.
        send(activity, request("appointment/checkInResult").addParam("qrstr", qrstr), listener);
    }

    public static void getPreCheckSymptom(Activity activity, boolean showLoading, ResponseListener<PreCheckSymptomResponse> listener) {
        // Sends no parameters; only the dialog flag varies.
        send(activity, request("report/preCheckSymptom"), listener, showLoading);
    }

    // ---------------- messages ----------------

    public static void markMessageRead(Activity activity, Long messageId, ResponseListener<NullDataResponse> listener) {
        // This is the single-id overload. The List overload below uses readBatch instead.
        send(activity, request("appmsgmanage/message/read").addParam("messageId", messageId), listener);
    }

    public static void markMessageRead(Activity activity, List<Long> messageIds, ResponseListener<NullDataResponse> listener) {
        // The whole list goes out as one messageIds value, so a single request covers every id.
        send(activity, request("appmsgmanage/message/readBatch").addParam("messageIds", messageIds), listener);
    }

    public static void markMessageTypsRead(Activity activity, int[] types, ResponseListener<NullDataResponse> listener) {
        // types takes an array such as MsgConstants.MSG_INOCULATE_TYPE and sends it whole,
        // duplicates included.
        send(activity, request("appmsgmanage/message/readTypes").addParam("types", types), listener);
    }

    public static void unReadMessageCount(Activity activity, int[] types, ResponseListener<LongResponse> listener) {
        // Given the same array as markMessageTypsRead, the count and the mark-read call cover the
        // same type codes.
        send(activity, request("appmsgmanage/message/unreadCount").addParam("types", types), listener);
    }

    public static void getHospitalMessage(Activity activity, Long maxMessageId, int pageSize, ResponseListener<HospitalMsgResponse> listener) {
        // Pages by maxId, a message-id bound, instead of by page number as the article and forum
        // lists do. maxMessageId is boxed and may be null.
        send(activity, request("appmsgmanage/message/hospital").addParam("maxId", maxMessageId).addParam("pageSize", pageSize), listener);
    }

    public static void getInoculateMessage(Activity activity, Long maxMessageId, int pageSize, ResponseListener<InoculateMsgResponse> listener) {
        // Uses the same maxId and pageSize paging as getHospitalMessage.
        send(activity, request("appmsgmanage/message/inoculate").addParam("maxId", maxMessageId).addParam("pageSize", pageSize), listener);
    }

    public static void getReplyMessage(Activity activity, Long maxMessageId, int pageSize, ResponseListener<ReplyMsgResponse> listener) {
        // Uses the same maxId paging as getHospitalMessage, answered with ReplyMsgResponse.
        send(activity, request("appmsgmanage/message/reply").addParam("maxId", maxMessageId).addParam("pageSize", pageSize), listener);
    }

    public static void getInoculateMsgFeedbackState(Activity activity, long messageId, long childId, int type, ResponseListener<InoculateMsgFeedbackStateResponse> listener) {
        // All three values are primitives, so all are always sent.
        send(activity, request("appmsgmanage/inoculate/feedbackState").addParam("messageId", messageId).addParam("childId", childId)
                .addParam("type", type), listener);
    }

    // ---------------- advertisements ----------------

    public static void getHomeAdv(Activity activity, ResponseListener<AdvertisementResponse> listener) {
        send(activity, request("ad/getHomeAdv"), listener);
    }

    public static void getSplashAdv(Activity activity, ResponseListener<AdvSplashResponse> listener) {
        // Sends no parameters; the answer type differs from getHomeAdv.
        send(activity, request("ad/getSplashAdv"), listener);
    }

    // ---------------- articles ----------------

    public static void getArticleList(Activity activity, String categoryCode, int page, int pageSize, Long regionId, Float birthMonth, ResponseListener<ArticleListResponse> listener) {
        // regionId and birthMonth are boxed and may be null. The path sits under mm/api, unlike
        // the non-article calls.
        send(activity, request("mm/api/article/get-articles").addParam("categoryCode", categoryCode).addParam("page", page)
                .addParam("pageSize", pageSize).addParam("regionId", regionId).addParam("birthMonth", birthMonth), listener);
    }

    public static void getSubArticleCategory(Activity activity, String categoryCode, ResponseListener<ArticleCategoryResponse> listener) {
        send(activity, request("mm/api/category/get-subcategories").addParam("categoryCode", categoryCode), listener);
    }

    public static void getArticleDetail(Activity activity, long articleId, boolean isRelated, boolean isComment, ResponseListener<ArticleDetailResponse> listener) {
        // Both booleans become 1 or 0 before sending, as in praiseArticle, while favoriteArticle
        // takes its flag as an int.
        send(activity, request("mm/api/article/get-article-detail").addParam("id", articleId).addParam("isRelated", isRelated ? 1 : 0)
                .addParam("isComment", isComment ? 1 : 0), listener);
    }

    public static void getAboutUsArticles(Activity activity, int page, int pageSize, ResponseListener<ArticleListResponse> listener) {
        send(activity, request("mm/api/article/get-aboutus-articles").addParam("page", page).addParam("pageSize", pageSize), listener);
    }

    public static void getActivityArticles(Activity activity, int page, int pageSize, Long regionId, Float birthMonth, ResponseListener<ActivityListResponse> listener) {
        // Uses the same paging and filter keys as getArticleList but answers with
        // ActivityListResponse.
        send(activity, request("mm/api/article/get-activities").addParam("page", page).addParam("pageSize", pageSize)
                .addParam("regionId", regionId).addParam("birthMonth", birthMonth), listener);
    }

    public static void getRemindArticles(Activity activity, Float birthMonth, int page, ResponseListener<ArticleListResponse> listener, boolean showLoading) {
        // birthMonth is a boxed Float and comes before page. No pageSize is sent.
        send(activity, request("mm/api/article/get-remind-articles").addParam("birthMonth", birthMonth).addParam("page", page), listener, showLoading);
    }

    public static void getAgeList(Activity activity, ResponseListener<AgeListResponse> listener) {
        send(activity, request("mm/api/article/get-age-list"), listener);
    }

    public static void getLessonIndexData(Activity activity, float birthMonth, int recommendCount, ResponseListener<LessonsIndexDataResponse> listener) {
        // birthMonth is a primitive float here, so it is always sent.
        send(activity, request("mm/api/article/get-index-data").addParam("birthMonth", birthMonth)
                .addParam("recommendCount", recommendCount), listener);
    }

    public static void searchArticles(Activity activity, String keyword, int page, int pageSize, Long regionId, Float birthMonth, ResponseListener<SearchArticlesResponse> listener) {
        // Uses the same keys as getArticleList, with keyword in place of categoryCode.
        send(activity, request("mm/api/article/search-articles").addParam("keyword", keyword).addParam("page", page)
                .addParam("pageSize", pageSize).addParam("regionId", regionId).addParam("birthMonth", birthMonth), listener);
    }

    public static void getHotKeywords(Activity activity, ResponseListener<StringArrayResponse> listener) {
        send(activity, request("mm/api/article/getHotSearchKeywords"), listener);
    }

    public static void getFavoriteArticles(Activity activity, int page, int pageSize, ResponseListener<ArticleFavoriteListResponse> listener) {
        send(activity, request("mm/api/article/get-favorite-articles").addParam("page", page).addParam("pageSize", pageSize), listener);
    }

    /**
     * @param flag 1 adds the article to the favourites, 0 removes it
     */
    public static void favoriteArticle(Activity activity, long articleId, int flag, ResponseListener<NullDataResponse> listener) {
        // flag is not checked here, so a value other than 1 or 0 reaches the server as it is.
        send(activity, request("mm/api/article/favorite-article").addParam("articleId", articleId).addParam("flag", flag), listener);
    }

    public static void praiseArticle(Activity activity, long articleId, boolean praise, ResponseListener<?> listener) {
        // praise true sends flag 1 and false sends 0. The listener's response type is left open.
        send(activity, request("mm/api/article/praise-article").addParam("articleId", articleId).addParam("flag", praise ? 1 : 0), listener);
    }

    public static void shareArticle(Activity activity, long articleId, ResponseListener<NullDataResponse> listener) {
        send(activity, request("mm/api/article/share-article").addParam("articleId", articleId), listener);
    }

    public static void getArticleCommentList(Activity activity, long articleId, int page, int pageSize, ResponseListener<ArticleCommentListResponse> listener) {
        // Pages comments by page and pageSize for one articleId.
        send(activity, request("mm/api/comment/getArticleComments").addParam("articleId", articleId).addParam("page", page)
                .addParam("pageSize", pageSize), listener);
    }

    public static void commentArticle(Activity activity, long articleId, String content, String userName, String userAvatar, ResponseListener<SubmitArticleCommentResponse> listener) {
        // The commenter's name and avatar are sent with each comment and are not looked up here.
        send(activity, request("mm/api/comment/comment-article").addParam("articleId", articleId).addParam("content", content)
                .addParam("userName", userName).addParam("userAvatar", userAvatar), listener);
    }

    public static void replyArticleComment(Activity activity, long articleId, long commentId, String content, String userName, String userAvatar, ResponseListener<NullDataResponse> listener) {
        // A reply carries both articleId and commentId. This is the article reply under
        // mm/api/comment, separate from the forum replyComment path.
        send(activity, request("mm/api/comment/replyComment").addParam("articleId", articleId).addParam("commentId", commentId)
                .addParam("content", content).addParam("userName", userName).addParam("userAvatar", userAvatar), listener);
    }

    public static void reportArticleComment(Activity activity, long articleId, long commentId, String content, String reasonName, String reasonDesc, ResponseListener<NullDataResponse> listener) {
        // content, reasonName and reasonDesc are sent as separate keys. The forum's
        // reportComplaint takes a type instead of articleId.
        send(activity, request("mm/api/comment/report-comment").addParam("articleId", articleId).addParam("commentId", commentId)
                .addParam("content", content).addParam("reasonName", reasonName).addParam("reasonDesc", reasonDesc), listener);
    }

    // ---------------- circle (JLQ) ----------------

    public static void getJLQListData(Activity activity, int page, int pageSize, ResponseListener<JLQDataListResponse> listener) {
        // Forum calls sit under forum/content. This one pages by page and pageSize, like the
        // article lists.
        send(activity, request("forum/content/getJlqData").addParam("page", page).addParam("pageSize", pageSize), listener);
    }

    public static void getJLQListDetailed(Activity activity, long subjectId, ResponseListener<JLQDataDetailedResponse> listener) {
        send(activity, request("forum/content/getSubject").addParam("subjectId", subjectId), listener);
    }

    public static void getJLQComment(Activity activity, long subjectId, int page, int pageSize, ResponseListener<JLQReplyListResponse> listener) {
        // Pages one subject's comments by subjectId, page and pageSize.
        send(activity, request("forum/content/getSubjectCommentList").addParam("subjectId", subjectId).addParam("page", page)
                .addParam("pageSize", pageSize), listener);
    }

    public static void getMySubjects(Activity activity, int page, int pageSize, ResponseListener<JLQPublishResponse> listener) {
        send(activity, request("forum/content/getMySubjects").addParam("page", page).addParam("pageSize", pageSize), listener);
    }

    public static void addSubject(Activity activity, String content, String[] images, String userName, String userAvatar, ResponseListener<AddSubjectResponse> listener) {
        // images becomes a List through Arrays.asList, a fixed-size view of the array, and null
        // stays null. The key is imgs here but imgUrls in the doctor questions.
        send(activity, request("forum/content/addSubject").addParam("content", content)
                .addParam("imgs", images == null ? null : Arrays.asList(images)).addParam("userName", userName)
                .addParam("userAvatar", userAvatar), listener);
    }

    public static void commentInvitation(Activity activity, String content, long subjectId, String userName, String userAvatar, ResponseListener<ReplyCommentResponse> listener) {
        // Comments on the subject itself; replyComment adds commentId to answer a single comment.
        send(activity, request("forum/content/addSubjectComment").addParam("content", content).addParam("subjectId", subjectId)
                .addParam("userName", userName).addParam("userAvatar", userAvatar), listener);
    }

    public static void replyComment(Activity activity, String content, long subjectId, long commentId, String userName, String userAvatar, ResponseListener<ReplyCommentResponse> listener) {
        send(activity, request("forum/content/replyComment").addParam("content", content).addParam("subjectId", subjectId)
                .addParam("commentId", commentId).addParam("userName", userName).addParam("userAvatar", userAvatar), listener);
    }

    public static void praiseSubject(Activity activity, long subjectId, String userName, String userAvatar, ResponseListener<NullDataResponse> listener) {
        // Praising sends the user's name and avatar, while unpraiseSubject sends only the subject
        // id.
        send(activity, request("forum/content/praise-subject").addParam("subjectId", subjectId).addParam("userName", userName)
                .addParam("userAvatar", userAvatar), listener);
    }

    public static void unpraiseSubject(Activity activity, long subjectId, ResponseListener<NullDataResponse> listener) {
        send(activity, request("forum/content/unpraise-subject").addParam("subjectId", subjectId), listener);
    }

    public static void reportComplaint(Activity activity, long srcId, int type, String reasonName, String content, ResponseListener<NullDataResponse> listener) {
        // srcId and type together name the content being reported. type is an int and is passed
        // unchecked.
        send(activity, request("forum/content/complaint-content").addParam("srcId", srcId).addParam("type", type)
                .addParam("reasonName", reasonName).addParam("content", content), listener);
    }

    // ---------------- ask a doctor ----------------

    public static void getDoctorId(Activity activity, ResponseListener<GetDoctorIdResponse> listener) {
        send(activity, request("askDoctor/doctor/get-doctor-by-user"), listener);
    }

    public static void getDoctorList(Activity activity, int page, int pageSize, Long regionId, Long hospitalId, ResponseListener<GetDoctorListResponse> listener) {
        // regionId and hospitalId are boxed filters and may be null.
        send(activity, request("askDoctor/doctor/get-doctors").addParam("page", page).addParam("pageSize", pageSize)
                .addParam("regionId", regionId).addParam("hospitalId", hospitalId), listener);
    }

    public static void getDoctorQuestionList(Activity activity, Long doctorId, int page, int pageSize, ResponseListener<QuesListResponse> listener) {
        // doctorId is a boxed Long and may be null.
        send(activity, request("askDoctor/content/get-doctor-questions").addParam("doctorId", doctorId).addParam("page", page)
                .addParam("pageSize", pageSize), listener);
    }

    public static void getMyAskQuestion(Activity activity, int page, int pageSize, ResponseListener<QuesListResponse> listener) {
        send(activity, request("askDoctor/content/get-my-questions").addParam("page", page).addParam("pageSize", pageSize), listener);
    }

    public static void getQuestionDetail(Activity activity, long questionId, Long doctorId, ResponseListener<GetQuestionDetailedResponse> listener) {
        // questionId is primitive and always sent, while doctorId is boxed and may be null.
        send(activity, request("askDoctor/content/get-question-detail").addParam("questionId", questionId)
                .addParam("doctorId", doctorId), listener);
    }

    public static void getQuestionReplyList(Activity activity, long questionId, Long doctorId, int page, int pageSize, ResponseListener<AskQuestionDetailedResponse> listener) {
        // Sends the same ids as getQuestionDetail plus paging, and answers with
        // AskQuestionDetailedResponse.
        send(activity, request("askDoctor/content/get-replies").addParam("questionId", questionId).addParam("doctorId", doctorId)
                .addParam("page", page).addParam("pageSize", pageSize), listener);
    }

    public static void isQuestionReplied(Activity activity, List<Long> questionIds, ResponseListener<IsQuestionRepliedResponse> listener) {
        // Checks many questions in one request by sending the whole id list as questionIds.
        send(activity, request("askDoctor/content/is-question-replied").addParam("questionIds", questionIds), listener);
    }

    public static void isLick(Activity activity, long questionId, ResponseListener<IsLickResponse> listener) {
        // The path is askDoctor/isLike, outside askDoctor/content where the other question calls
        // sit.
        send(activity, request("askDoctor/isLike").addParam("questionId", questionId), listener);
    }

    public static void question(Activity activity, String content, long doctorId, String[] images, String userName, String headUrl, ResponseListener<QuestionResponse> listener) {
        // images becomes a List through Arrays.asList, null kept, and is sent as imgUrls. The
        // avatar key is headUrl here, not the userAvatar used in the article and forum calls.
        send(activity, request("askDoctor/content/question-doctor").addParam("content", content).addParam("doctorId", doctorId)
                .addParam("imgUrls", images == null ? null : Arrays.asList(images)).addParam("userName", userName)
                .addParam("headUrl", headUrl), listener);
    }

    public static void quickQuestion(Activity activity, String content, long sectionId, String[] images, String userName, String headUrl, Long regionId, Long hospitalId, ResponseListener<QuestionResponse> listener) {
        // sectionId takes the place of doctorId, and regionId and hospitalId are added as boxed
        // values that may be null.
        send(activity, request("askDoctor/content/quick-question").addParam("content", content).addParam("sectionId", sectionId)
                .addParam("imgUrls", images == null ? null : Arrays.asList(images)).addParam("userName", userName)
                .addParam("headUrl", headUrl).addParam("regionId", regionId).addParam("hospitalId", hospitalId), listener);
    }

    /**
     * @param type 1 answers the question, 2 answers the reply replyId
     */
    public static void replyQuestion(Activity activity, Long questionId, Long replyId, int type, String content, String userName, String headUrl, ResponseListener<ReplyInvitationResponse> listener) {
        // content goes out under replyContent. questionId and replyId are boxed and added as
        // given.
        send(activity, request("askDoctor/content/reply").addParam("questionId", questionId).addParam("replyId", replyId)
                .addParam("type", type).addParam("replyContent", content).addParam("userName", userName)
                .addParam("headUrl", headUrl), listener);
    }

    // ---------------- nine-valent vaccine orders (PJ) ----------------

    public static void pjOrderApply(Activity activity, Long childId, Long hospitalId, ResponseListener<PJPayApplyOrderResponse> listener) {
        // childId and hospitalId are boxed Longs and are added as given.
        send(activity, request("payment/pjpay/apply").addParam("childId", childId).addParam("hospitalId", hospitalId), listener);
    }

    public static void pjGetCurrentOrder(Activity activity, Long childId, Long orderId, ResponseListener<PJPayOrderResponse> listener) {
        // Sends both childId and orderId.
        send(activity, request("payment/pjpay/currentOrder").addParam("childId", childId).addParam("orderId", orderId), listener);
    }

    public static void pjOrderDetail(Activity activity, String orderNo, ResponseListener<PJPayOrderResponse> listener) {
        // Looks an order up by its order number, while cancel and read use the numeric orderId.
        send(activity, request("payment/pjpay/order").addParam("orderNo", orderNo), listener);
    }

    public static void pjMyOrder(Activity activity, int page, Long childId, ResponseListener<PJPayMyOrderResponse> listener) {
        // page comes before childId, and no pageSize is sent, unlike alMyOrder.
        send(activity, request("payment/pjpay/orderList").addParam("page", page).addParam("childId", childId), listener);
    }

    public static void pjOrderCancel(Activity activity, Long orderId, ResponseListener<NullDataResponse> listener) {
        send(activity, request("payment/pjpay/cancel").addParam("orderId", orderId), listener);
    }

    public static void pjOrderRead(Activity activity, Long orderId, ResponseListener<NullDataResponse> listener) {
        send(activity, request("payment/pjpay/read").addParam("orderId", orderId), listener);
    }

    public static void pjCreateCharge(Activity activity, long channelId, String amount, String orderNo, String fchildno, ResponseListener<PJPayCreateChargeResponse> listener) {
        // amount is a String sent as given, so its formatting is left to the caller. fchildno goes
        // out alongside orderNo.
        send(activity, request("payment/pjpay/charge").addParam("channelId", channelId).addParam("amount", amount)
                .addParam("orderNo", orderNo).addParam("fchildno", fchildno), listener);
    }

    // ---------------- vaccine orders (the older pay screens) ----------------

    public static void myOrder(Activity activity, int page, Long childId, ResponseListener<PayMyOrderResponse> listener) {
        // Uses the same keys as pjMyOrder, under payment/pay instead of payment/pjpay.
        send(activity, request("payment/pay/orderList").addParam("page", page).addParam("childId", childId), listener);
    }

    public static void orderDetail(Activity activity, String orderNo, ResponseListener<PayOrderResponse> listener) {
        // Follows the same pattern as pjOrderDetail, under payment/pay.
        send(activity, request("payment/pay/order").addParam("orderNo", orderNo), listener);
    }

    public static void orderCancel(Activity activity, Long orderId, ResponseListener<NullDataResponse> listener) {
        send(activity, request("payment/pay/cancel").addParam("orderId", orderId), listener);
    }

    public static void createCharge(Activity activity, long channelId, String amount, String orderNo, String fchildno, ResponseListener<CreateChargeResponse> listener) {
        // Takes the same parameters as pjCreateCharge; only the path segment and the response type
        // differ.
        send(activity, request("payment/pay/charge").addParam("channelId", channelId).addParam("amount", amount)
                .addParam("orderNo", orderNo).addParam("fchildno", fchildno), listener);
    }

    // ---------------- vaccine orders paid through Alipay (AL) ----------------

    public static void alGetVaccines(Activity activity, Long hospitalId, ResponseListener<ALPayVaccineInfoResponse> listener) {
        // Takes only the hospital id; a null id is added as given.
        send(activity, request("payment/alpay/vaccines").addParam("hospitalId", hospitalId), listener);
    }

    /**
     * @param vaccineIds the chosen vaccines' ids joined by commas
     */
    public static void alAddOrder(Activity activity, Long childId, String vaccineIds, Long hospitalId, ResponseListener<ALPayAddOrderResponse> listener) {
        // For vaccines 3 and 7, vaccineIds is "3,7"; the string is sent whole.
        send(activity, request("payment/alpay/addOrder").addParam("childId", childId).addParam("vaccineIds", vaccineIds)
                .addParam("hospitalId", hospitalId), listener);
    }

    public static void alOrderCount(Activity activity, Long childId, String modifyTime, ResponseListener<ALPayOrderIsCompleteResponse> listener) {
        // modifyTime is a string sent as given, alongside childId.
        send(activity, request("payment/alpay/orderCount").addParam("childId", childId).addParam("modifyTime", modifyTime), listener);
    }

    public static void alMyOrder(Activity activity, Long childId, int page, int pageSize, ResponseListener<ALPayMyOrderResponse> listener) {
        // Unlike the other order lists, childId comes first and pageSize is sent.
        send(activity, request("payment/alpay/orderList").addParam("childId", childId).addParam("page", page)
                .addParam("pageSize", pageSize), listener);
    }

    public static void alPayment(Activity activity, boolean showLoading, ResponseListener<ALPaymentResponse> listener) {
        // Sends no parameters; the caller's showLoading decides the dialog.
        send(activity, request("payment/alpay/payment"), listener, showLoading);
    }

    public static void alPayPaymentOrder(Activity activity, String orderNo, String payType, ResponseListener<StringResponse> listener) {
        // payType is a String, and the answer is a StringResponse.
        send(activity, request("payment/alpay/paymentOrder").addParam("orderNo", orderNo).addParam("payType", payType), listener);
    }

    public static void alFinishPayment(Activity activity, String orderNo, ResponseListener<NullDataResponse> listener) {
        send(activity, request("payment/alpay/finishPayment").addParam("orderNo", orderNo), listener);
    }

    public static void alOrderFinish(Activity activity, String orderNo, ResponseListener<IntegerResponse> listener) {
        // Answers with an IntegerResponse, while the other order-number calls here return no data
        // or a string.
        send(activity, request("payment/alpay/isFinished").addParam("orderNo", orderNo), listener);
    }

    public static void alCancelOrder(Activity activity, String orderNo, ResponseListener<NullDataResponse> listener) {
        send(activity, request("payment/alpay/cancel").addParam("orderNo", orderNo), listener);
    }

    public static void alPayRefund(Activity activity, String orderNo, String reason, ResponseListener<NullDataResponse> listener) {
        // reason is a free-text string sent with the order number.
        send(activity, request("payment/alpay/refund").addParam("orderNo", orderNo).addParam("reason", reason), listener);
    }
}
