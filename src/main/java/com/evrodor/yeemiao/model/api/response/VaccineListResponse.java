package com.evrodor.yeemiao.model.api.response;

import com.evrodor.yeemiao.model.db.greendao.DBVaccine;

import java.util.List;

/**
 * A list of vaccine entities.
 */
public class VaccineListResponse extends JsonResponse<List<DBVaccine>> {
}
