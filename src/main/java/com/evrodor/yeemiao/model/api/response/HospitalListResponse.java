/*
 * Response whose payload is a list of Hospital records.
 */
package com.evrodor.yeemiao.model.api.response;

import com.evrodor.module.base.model.vo.Hospital;

import java.util.List;

public class HospitalListResponse extends JsonResponse<List<Hospital>> {
}
