/*
 * Wraps a single UserInfo as the response payload.
 */
package com.evrodor.yeemiao.api.response;

import com.evrodor.module.base.model.vo.UserInfo;

@SuppressWarnings("serial")
public class UserRelativeInfoResponse extends JsonResponse<UserInfo> {
}
