package com.evrodor.module.base.api.response;

import com.evrodor.module.base.model.db.DBAdvertisement;

/**
 * A single advertisement, such as the popup ad.
 */
public class AdvertisementResponse extends ApiResponse<DBAdvertisement> {
}
