package com.evrodor.yeemiao.api.response;

import com.evrodor.module.base.model.db.DBArchive;

import java.util.List;

/**
 * 档案列表响应
 * 
 */

@SuppressWarnings("serial")
public class ArchiveListResponse extends JsonResponse<List<DBArchive>> {

	

}
