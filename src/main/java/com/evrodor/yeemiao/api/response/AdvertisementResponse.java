package com.evrodor.yeemiao.api.response;

import com.evrodor.module.base.model.db.DBAdvertisement;

import java.util.List;

/**
 * 健康提醒响应
 */

@SuppressWarnings("serial")
public class AdvertisementResponse extends JsonResponse<List<DBAdvertisement>> {
}
