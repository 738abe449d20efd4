/*
 * Response whose payload is a list of DBDoctor records.
 */
package com.evrodor.yeemiao.model.api.response;

import com.evrodor.module.base.model.db.DBDoctor;

import java.util.List;

public class GetDoctorListResponse extends JsonResponse<List<DBDoctor>> {
}
