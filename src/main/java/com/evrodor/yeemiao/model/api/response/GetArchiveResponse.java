package com.evrodor.yeemiao.model.api.response;

import com.evrodor.yeemiao.model.db.greendao.DBArchive;

/**
 * A single archive entity.
 */
public class GetArchiveResponse extends JsonResponse<DBArchive> {
}
