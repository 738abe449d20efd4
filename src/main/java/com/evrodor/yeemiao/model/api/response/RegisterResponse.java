/*
 * Response whose Result holds a token and a boxed userId that may be null.
 */
package com.evrodor.yeemiao.model.api.response;

public class RegisterResponse extends JsonResponse<RegisterResponse.Result> {

    public static class Result{
        //标识用户的token
        public String token;

        //用户id
        public Long userId;

    }
}
