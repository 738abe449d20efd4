package com.evrodor.yeemiao.api.response;

import com.evrodor.module.base.model.db.DBDoctor;

import java.util.List;

/**
 * 医生列表
 * 
 */
public class GetDoctorListResponse extends JsonResponse<List<DBDoctor>> {

}
