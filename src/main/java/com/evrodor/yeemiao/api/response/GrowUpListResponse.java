package com.evrodor.yeemiao.api.response;

import com.evrodor.module.base.model.db.DBGrowthData;

import java.util.List;

/**
 * 生长指标列表响应
 * 
 */

@SuppressWarnings("serial")
public class GrowUpListResponse extends JsonResponse<List<DBGrowthData>> {

	
}
