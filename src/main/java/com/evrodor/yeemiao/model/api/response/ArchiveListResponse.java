package com.evrodor.yeemiao.model.api.response;

import com.evrodor.yeemiao.model.db.greendao.DBArchive;

import java.util.List;

/**
 * List of archive database entities.
 */
public class ArchiveListResponse extends JsonResponse<List<DBArchive>> {
}
