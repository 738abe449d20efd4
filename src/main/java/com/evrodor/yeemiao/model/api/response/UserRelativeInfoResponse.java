package com.evrodor.yeemiao.model.api.response;

import com.evrodor.yeemiao.vo.UserInfo;

/**
 * The user's related information.
 */
public class UserRelativeInfoResponse extends JsonResponse<UserInfo> {
}
