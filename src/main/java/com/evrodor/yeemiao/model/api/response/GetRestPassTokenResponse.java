/*
 * Response whose Result holds a single resetPasswordToken string.
 */
package com.evrodor.yeemiao.model.api.response;

public class GetRestPassTokenResponse extends JsonResponse<GetRestPassTokenResponse.Result> {
    public static class Result {
        public String resetPasswordToken;
    }
}
