/*
 * Returns the token issued after a mobile verification-code request, in vcodeToken.
 */
package com.evrodor.yeemiao.api.response;

/**
 * 验证手机号有效性
 * 
 */

@SuppressWarnings("serial")
public class GetMobileVCodeResponse extends JsonResponse<GetMobileVCodeResponse.Result> {

    public static class Result {
        public String vcodeToken;
    }
}
