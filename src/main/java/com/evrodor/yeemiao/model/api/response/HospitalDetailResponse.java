/*
 * Response whose payload is a single Hospital record.
 */
package com.evrodor.yeemiao.model.api.response;

import com.evrodor.module.base.model.vo.Hospital;

public class HospitalDetailResponse extends JsonResponse<Hospital> {
}
