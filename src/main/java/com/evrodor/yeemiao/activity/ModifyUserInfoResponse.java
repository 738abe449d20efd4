/*
 * Typed JSON response whose data object carries the nickname field read back after a nickname
 * update.
 */
package com.evrodor.yeemiao.activity;

import com.evrodor.yeemiao.model.api.response.JsonResponse;

/**
 * 修改nickname返回的数据
 *
 */
public class ModifyUserInfoResponse extends JsonResponse<ModifyUserInfoResponse.Result> {
	public class Result{
		public String nickname;
	}
}
