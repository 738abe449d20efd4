package com.evrodor.yeemiao.api.response;

import com.evrodor.module.base.model.db.DBArea;

import java.util.ArrayList;

/**
 * 城市列表响应
 */

@SuppressWarnings("serial")
public class RegionListResponse extends JsonResponse<ArrayList<DBArea>> {

}
