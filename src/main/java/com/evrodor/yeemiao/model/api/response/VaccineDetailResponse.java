/*
 * Response whose payload is a single DBVaccineDetail record.
 */
package com.evrodor.yeemiao.model.api.response;

import com.evrodor.module.base.model.db.DBVaccineDetail;

public class VaccineDetailResponse extends JsonResponse<DBVaccineDetail> {
}
