package com.evrodor.yeemiao.api.response;

import com.evrodor.module.base.model.db.DBVaccineDetail;

/**
 * 疫苗详情响应
 */

@SuppressWarnings("serial")
public class VaccineDetailResponse extends JsonResponse<DBVaccineDetail> {

	

}
