package com.evrodor.yeemiao.model.api.response;

import com.evrodor.yeemiao.model.db.greendao.DBVaccineDetail;

import java.util.List;

/**
 * A list of vaccine details.
 */
public class VaccineDetailListResponse extends JsonResponse<List<DBVaccineDetail>> {
}
