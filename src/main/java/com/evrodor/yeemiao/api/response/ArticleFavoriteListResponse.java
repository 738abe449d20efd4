package com.evrodor.yeemiao.api.response;

import com.evrodor.module.base.model.db.DBArticleFavorite;

import java.util.List;

/**
 * 文章收藏列表响应
 */

@SuppressWarnings("serial")
public class ArticleFavoriteListResponse extends JsonResponse<List<DBArticleFavorite>> {

}
