/*
 * Returns the new user's id as a boxed Long, which can be null, plus a token.
 */
package com.evrodor.yeemiao.api.response;

/**
 * 登录注册响应
 */

@SuppressWarnings("serial")
public class RegisterResponse extends JsonResponse<RegisterResponse.Result> {

    public static class Result {

        /**
         * 用户Id
         */
        public Long userId;
        /**
         * token
         */
        public String token;

        

    }

}
