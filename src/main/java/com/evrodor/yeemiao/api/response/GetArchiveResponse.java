package com.evrodor.yeemiao.api.response;

import com.evrodor.yeemiao.db.greendao.DBArchive;

/**
 * 获取档案信息响应
 */

@SuppressWarnings("serial")
public class GetArchiveResponse extends JsonResponse<DBArchive> {

	
}
