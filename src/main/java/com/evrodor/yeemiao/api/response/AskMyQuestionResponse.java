package com.evrodor.yeemiao.api.response;

import com.evrodor.yeemiao.model.api.response.JsonResponse;

import com.evrodor.yeemiao.vo.GetDoctorQuestionList;

/**
 * 我的问题返回
 */
public class AskMyQuestionResponse extends JsonResponse<GetDoctorQuestionList>{
}
