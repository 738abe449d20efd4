package com.evrodor.yeemiao.api.response;

import com.evrodor.yeemiao.model.api.response.JsonResponse;

import com.evrodor.yeemiao.vo.GetDoctorQuestionList;

/**
 * 获取广场问题列表
 *
 */
public class GetDoctorQuestionListResponse extends JsonResponse<GetDoctorQuestionList>{
}
