package com.evrodor.module.base.api.response;

import com.evrodor.module.base.model.db.DBAdvertisement;

import java.util.List;

/**
 * The advertisements of one slot (home, banner, splash).
 */
public class AdvertisementListResponse extends ApiResponse<List<DBAdvertisement>> {
}
