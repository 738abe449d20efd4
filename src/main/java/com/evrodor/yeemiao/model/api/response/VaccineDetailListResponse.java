/*
 * Response whose payload is a list of DBVaccineDetail records.
 */
package com.evrodor.yeemiao.model.api.response;

import com.evrodor.module.base.model.db.DBVaccineDetail;

import java.util.List;

public class VaccineDetailListResponse extends JsonResponse<List<DBVaccineDetail>> {
}
