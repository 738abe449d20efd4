/*
 * Response whose Result holds a single vcodeToken string.
 */
package com.evrodor.yeemiao.model.api.response;

public class GetMobileVCodeResponse extends JsonResponse<GetMobileVCodeResponse.Result> {
    public static class Result {
        public String vcodeToken;
    }
}
