package com.evrodor.yeemiao.api.response;

import com.evrodor.module.base.model.db.DBChild;

/**
 * 宝宝详情响应
 */

@SuppressWarnings("serial")
public class ChildDetailResponse extends JsonResponse<DBChild> {

}
