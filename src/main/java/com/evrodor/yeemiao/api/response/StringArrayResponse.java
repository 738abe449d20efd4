package com.evrodor.yeemiao.api.response;

/**
 * 字符串数组响应
 * 
 */

@SuppressWarnings("serial")
public class StringArrayResponse extends JsonResponse<String[]> {

}
