/*
 * Maps string keys to ChildRelativeInfo; the explicit import makes this extend the model package's
 * JsonResponse, not the one in this package.
 */
package com.evrodor.yeemiao.api.response;

import com.evrodor.yeemiao.model.api.response.JsonResponse;

import com.evrodor.yeemiao.vo.ChildRelativeInfo;

import java.util.Map;

@SuppressWarnings("serial")
public class ChildRelativeInfoListResponse extends
		JsonResponse<Map<String, ChildRelativeInfo>> {
}
