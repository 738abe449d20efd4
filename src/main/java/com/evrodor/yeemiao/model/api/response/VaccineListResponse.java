/*
 * Response whose payload is a list of DBVaccine records.
 */
package com.evrodor.yeemiao.model.api.response;

import com.evrodor.module.base.model.db.DBVaccine;

import java.util.List;

public class VaccineListResponse extends JsonResponse<List<DBVaccine>> {
}
