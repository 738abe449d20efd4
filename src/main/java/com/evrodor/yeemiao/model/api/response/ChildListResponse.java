/*
 * Response whose payload is a list of DBChild records.
 */
package com.evrodor.yeemiao.model.api.response;

import com.evrodor.module.base.model.db.DBChild;

import java.util.List;

public class ChildListResponse extends JsonResponse<List<DBChild>> {
}
