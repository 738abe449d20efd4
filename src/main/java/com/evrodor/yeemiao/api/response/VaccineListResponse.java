package com.evrodor.yeemiao.api.response;

import com.evrodor.module.base.model.db.DBVaccine;

import java.util.List;

/**
 * 疫苗列表响应
 */

@SuppressWarnings("serial")
public class VaccineListResponse extends JsonResponse<List<DBVaccine>> {

	

}
