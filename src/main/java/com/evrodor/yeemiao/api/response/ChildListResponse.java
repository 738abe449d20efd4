package com.evrodor.yeemiao.api.response;

import com.evrodor.module.base.model.db.DBChild;

import java.util.List;

/**
 * 宝宝列表响应
 * 
 */

@SuppressWarnings("serial")
public class ChildListResponse extends JsonResponse<List<DBChild>> {

}
