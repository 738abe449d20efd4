package com.evrodor.yeemiao.api.response;

/**
 * 长整形响应
 * 
 */

@SuppressWarnings("serial")
public class LongResponse extends JsonResponse<Long> {

}
