/*
 * Response whose payload is a list of DBArchive records.
 */
package com.evrodor.yeemiao.model.api.response;

import com.evrodor.module.base.model.db.DBArchive;

import java.util.List;

public class ArchiveListResponse extends JsonResponse<List<DBArchive>> {
}
