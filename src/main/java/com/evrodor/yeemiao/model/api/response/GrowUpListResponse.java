/*
 * Response whose payload is a list of DBGrowthData records.
 */
package com.evrodor.yeemiao.model.api.response;

import com.evrodor.module.base.model.db.DBGrowthData;

import java.util.List;

public class GrowUpListResponse extends JsonResponse<List<DBGrowthData>> {
}
