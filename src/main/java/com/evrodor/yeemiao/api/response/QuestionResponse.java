package com.evrodor.yeemiao.api.response;

/**
 * 提问响应
 * 
 */
@SuppressWarnings("serial")
public class QuestionResponse extends JsonResponse<Long> {



}
