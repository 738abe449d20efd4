/*
 * Response whose payload is a single UserInfo record.
 */
package com.evrodor.yeemiao.model.api.response;

import com.evrodor.module.base.model.vo.UserInfo;

public class UserRelativeInfoResponse extends JsonResponse<UserInfo> {
}
