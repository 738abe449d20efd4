/*
 * Response whose payload is a single DBChild record.
 */
package com.evrodor.yeemiao.model.api.response;

import com.evrodor.module.base.model.db.DBChild;

public class ChildDetailResponse extends JsonResponse<DBChild> {
}
