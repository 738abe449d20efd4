package com.evrodor.yeemiao.model.api.response;

import com.evrodor.yeemiao.vo.Hospital;

import java.util.List;

/**
 * A list of hospitals.
 */
public class HospitalListResponse extends JsonResponse<List<Hospital>> {
}
