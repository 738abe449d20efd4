package com.evrodor.yeemiao.api.response;

import com.evrodor.module.base.model.db.DBActivity;

import java.util.List;

/**
 * 站内信列表响应
 */

@SuppressWarnings("serial")
public class ActivityListResponse extends JsonResponse<List<DBActivity>> {
}
