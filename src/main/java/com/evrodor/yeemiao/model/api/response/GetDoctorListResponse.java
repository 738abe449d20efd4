package com.evrodor.yeemiao.model.api.response;

import com.evrodor.yeemiao.model.db.greendao.DBDoctor;

import java.util.List;

/**
 * A list of doctor entities.
 */
public class GetDoctorListResponse extends JsonResponse<List<DBDoctor>> {
}
