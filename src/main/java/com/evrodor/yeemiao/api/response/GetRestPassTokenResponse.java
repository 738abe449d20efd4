/*
 * Returns the password-reset token as a single string field in Result.
 */
package com.evrodor.yeemiao.api.response;

/***获取重置密码令牌***/
public class GetRestPassTokenResponse extends  JsonResponse<GetRestPassTokenResponse.Result> {

    public static class Result {
        public String resetPasswordToken;
    }
}
