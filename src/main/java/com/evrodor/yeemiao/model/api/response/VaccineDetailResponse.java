package com.evrodor.yeemiao.model.api.response;

import com.evrodor.yeemiao.model.db.greendao.DBVaccineDetail;

/**
 * A single vaccine detail.
 */
public class VaccineDetailResponse extends JsonResponse<DBVaccineDetail> {
}
