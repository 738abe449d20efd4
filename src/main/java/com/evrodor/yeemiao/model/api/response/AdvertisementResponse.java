/*
 * Response whose payload is a list of DBAdvertisement records.
 */
package com.evrodor.yeemiao.model.api.response;

import com.evrodor.module.base.model.db.DBAdvertisement;

import java.util.List;

public class AdvertisementResponse extends JsonResponse<List<DBAdvertisement>> {
}
