/*
 * Response whose Result holds a single nickname string.
 */
package com.evrodor.yeemiao.model.api.response;

public class ModifyUserInfoResponse extends JsonResponse<ModifyUserInfoResponse.Result> {
    public static class Result {
        public String nickname;
    }
}
