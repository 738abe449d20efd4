package com.evrodor.yeemiao.api.response;

/**
 * 整形响应
 * 
 */

@SuppressWarnings("serial")
public class IntegerResponse extends JsonResponse<Integer> {

}
