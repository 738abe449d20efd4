package com.evrodor.yeemiao.api.response;

import com.evrodor.module.base.model.db.DBArchive;

/**
 * 获取档案信息响应
 */

@SuppressWarnings("serial")
public class GetArchiveResponse extends JsonResponse<DBArchive> {

	
}
