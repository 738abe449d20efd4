package com.evrodor.yeemiao.api.response;

/**
 * 字符串响应
 * 
 */

@SuppressWarnings("serial")
public class StringResponse extends JsonResponse<String> {

}
