/*
 * Response whose payload is a list of DBActivity records.
 */
package com.evrodor.yeemiao.model.api.response;

import com.evrodor.module.base.model.db.DBActivity;

import java.util.List;

public class ActivityListResponse extends JsonResponse<List<DBActivity>> {
}
