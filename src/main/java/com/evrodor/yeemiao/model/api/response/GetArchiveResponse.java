/*
 * Response whose payload is a single DBArchive record.
 */
package com.evrodor.yeemiao.model.api.response;

import com.evrodor.module.base.model.db.DBArchive;

public class GetArchiveResponse extends JsonResponse<DBArchive> {
}
