package com.evrodor.yeemiao.api.response;

import com.evrodor.module.base.model.db.DBVaccineDetail;

import java.util.List;

/**
 * 疫苗详情列表响应
 */

@SuppressWarnings("serial")
public class VaccineDetailListResponse extends JsonResponse<List<DBVaccineDetail>> {
}
