/*
 * Returns the user's nickname after the user info is modified.
 */
package com.evrodor.yeemiao.api.response;

/**
 * 修改用户信息响应
 */

@SuppressWarnings("serial")
public class ModifyUserInfoResponse extends JsonResponse<ModifyUserInfoResponse.Result> {

    public static class Result {

        public String nickname;

    }

}
