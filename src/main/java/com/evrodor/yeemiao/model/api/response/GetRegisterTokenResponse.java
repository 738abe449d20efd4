/*
 * Response whose Result holds a single registerToken string.
 */
package com.evrodor.yeemiao.model.api.response;

public class GetRegisterTokenResponse extends JsonResponse<GetRegisterTokenResponse.Result> {

    public static class Result {
        public String registerToken;
    }
}
