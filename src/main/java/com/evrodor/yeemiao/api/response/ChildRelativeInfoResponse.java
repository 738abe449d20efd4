/*
 * Wraps one ChildRelativeInfo and, through its import, extends the model package's JsonResponse.
 */
package com.evrodor.yeemiao.api.response;

import com.evrodor.yeemiao.model.api.response.JsonResponse;

import com.evrodor.yeemiao.vo.ChildRelativeInfo;

@SuppressWarnings("serial")
public class ChildRelativeInfoResponse extends JsonResponse<ChildRelativeInfo> {
}
