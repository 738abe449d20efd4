/*
 * Response whose Result holds a single token string.
 */
package com.evrodor.yeemiao.model.api.response;

public class LoginResponse extends JsonResponse<LoginResponse.Result> {

    public static class Result {

        // 标识用户的token
        public String token;

    }


}
