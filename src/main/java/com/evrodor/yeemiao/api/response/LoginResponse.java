/*
 * Returns the login result, whose only field is a token string.
 */
package com.evrodor.yeemiao.api.response;

/**
 * 登录注册响应
 */

@SuppressWarnings("serial")
public class LoginResponse extends JsonResponse<LoginResponse.Result> {

    public static class Result {

        /**
         * token
         */
        public String token;

        

    }

}
