/*
 * Returns the registration token as a single string field in Result.
 */
package com.evrodor.yeemiao.api.response;

/***获取注册令牌***/
public class GetRegisterTokenResponse extends  JsonResponse<GetRegisterTokenResponse.Result> {

    public static class Result {
        public String registerToken;
    }
}
