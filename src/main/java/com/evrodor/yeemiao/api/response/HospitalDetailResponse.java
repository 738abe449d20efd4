package com.evrodor.yeemiao.api.response;

import com.evrodor.module.base.model.vo.Hospital;

/**
 * 附近医院详情响应
 */
@SuppressWarnings("serial")
public class HospitalDetailResponse extends JsonResponse<Hospital> {

}
