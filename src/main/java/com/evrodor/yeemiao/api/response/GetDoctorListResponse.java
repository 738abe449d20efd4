package com.evrodor.yeemiao.api.response;

import com.evrodor.yeemiao.db.greendao.DBDoctor;

import java.util.List;

/**
 * 医生列表
 * 
 */
public class GetDoctorListResponse extends JsonResponse<List<DBDoctor>> {

}
