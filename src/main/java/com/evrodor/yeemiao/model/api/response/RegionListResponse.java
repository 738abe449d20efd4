/*
 * Response whose payload is an ArrayList of DBArea records.
 */
package com.evrodor.yeemiao.model.api.response;

import com.evrodor.module.base.model.db.DBArea;

import java.util.ArrayList;

public class RegionListResponse extends JsonResponse<ArrayList<DBArea>> {

}
