package com.evrodor.yeemiao.api;

import android.app.Activity;

import com.evrodor.module.base.api.response.RelateBabyResponse;
import com.evrodor.yeemiao.model.api.API;
import com.evrodor.yeemiao.model.api.ResponseListener;
import com.evrodor.yeemiao.model.api.response.AdvSplashResponse;
import com.evrodor.yeemiao.model.api.response.GetRegisterTokenResponse;
import com.evrodor.yeemiao.model.api.response.GetRestPassTokenResponse;
import com.evrodor.yeemiao.model.api.response.NullDataResponse;
import com.evrodor.yeemiao.model.api.response.RegionInfoResponse;
import com.evrodor.yeemiao.model.api.response.RegisterResponse;
import com.evrodor.yeemiao.model.api.response.ReplyCommentResponse;
import com.evrodor.yeemiao.model.api.response.StringResponse;

/**
 * The older screens' names for the calls of the older API ({@link API}): each sends the same
 * request as the API method it names.
 */
public class ApiRequests {

    public static void fetchSplashAdvert(Activity activity, ResponseListener<AdvSplashResponse> listener) {
        API.getSplashAdv(activity, listener);
    }

    public static void requestRegisterToken(Activity activity, String mobile, String vcode, String vcodeToken, ResponseListener<GetRegisterTokenResponse> listener) {
        API.getRegisterToken(activity, mobile, vcode, vcodeToken, listener);
    }

    public static void register(Activity activity, String mobile, String password, String registerToken, ResponseListener<RegisterResponse> listener) {
        API.register(activity, mobile, password, registerToken, listener);
    }

    public static void requestResetPasswordToken(Activity activity, String mobile, String vcode, String vcodeToken, ResponseListener<GetRestPassTokenResponse> listener) {
        API.getResetPasswordToken(activity, mobile, vcode, vcodeToken, listener);
    }

    public static void resetPassword(Activity activity, String mobile, String password, String resetPasswordToken, ResponseListener<NullDataResponse> listener) {
        API.resetPassword(activity, mobile, password, resetPasswordToken, listener);
    }

    public static void getRegionInfo(Activity activity, Long regionId, ResponseListener<RegionInfoResponse> listener) {
        API.regionInfo(activity, regionId, listener);
    }

    public static void relateBaby(Activity activity, Long childId, String phoneNum, String childNo, String birthday, Long regionId, int relateType, ResponseListener<RelateBabyResponse> listener) {
        API.relateChildByPhoneOrCode(activity, childId, phoneNum, childNo, birthday, regionId, relateType, listener);
    }

    public static void getBabyCodeByQrCode(Activity activity, Long regionId, String qrCode, ResponseListener<StringResponse> listener) {
        API.decodeChildCode(activity, regionId, qrCode, listener);
    }

    public static void updateChildName(Activity activity, Long childId, String name, ResponseListener<NullDataResponse> listener) {
        API.updateChildName(activity, childId, name, listener);
    }

    public static void updateChildNickName(Activity activity, Long childId, String nickName, ResponseListener<NullDataResponse> listener) {
        API.updateChildNickName(activity, childId, nickName, listener);
    }

    public static void updateChildGender(Activity activity, Long childId, Integer gender, ResponseListener<NullDataResponse> listener) {
        API.updateChildGender(activity, childId, gender, listener);
    }

    public static void replyComment(Activity activity, String content, long subjectId, long commentId, String userName, String userAvatar, ResponseListener<ReplyCommentResponse> listener) {
        API.replyComment(activity, content, subjectId, commentId, userName, userAvatar, listener);
    }
}
