package com.evrodor.yeemiao.model.api.response;

import com.evrodor.yeemiao.model.db.greendao.DBChild;

import java.util.List;

/**
 * A list of child entities.
 */
public class ChildListResponse extends JsonResponse<List<DBChild>> {
}
