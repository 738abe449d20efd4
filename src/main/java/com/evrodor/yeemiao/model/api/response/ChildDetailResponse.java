package com.evrodor.yeemiao.model.api.response;

import com.evrodor.yeemiao.model.db.greendao.DBChild;

/**
 * A single child entity.
 */
public class ChildDetailResponse extends JsonResponse<DBChild> {
}
