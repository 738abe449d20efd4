package com.evrodor.yeemiao.model.api.response;

import com.evrodor.yeemiao.model.db.greendao.DBGrowthData;

import java.util.List;

/**
 * A list of growth records.
 */
public class GrowUpListResponse extends JsonResponse<List<DBGrowthData>> {
}
