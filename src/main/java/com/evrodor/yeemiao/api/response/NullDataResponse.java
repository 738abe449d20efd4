package com.evrodor.yeemiao.api.response;

/**
 * 数据为空响应（默认数据为空）
 * 
 */

@SuppressWarnings("serial")
public class NullDataResponse extends JsonResponse<Void> {

}
