package com.evrodor.yeemiao.api.response;

import com.evrodor.module.base.model.vo.Hospital;

import java.util.List;

/**
 * 附近医院列表响应
 * 
 */

@SuppressWarnings("serial")
public class HospitalListResponse extends JsonResponse<List<Hospital>> {

}
