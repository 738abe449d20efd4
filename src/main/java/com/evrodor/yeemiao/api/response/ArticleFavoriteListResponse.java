package com.evrodor.yeemiao.api.response;

import com.evrodor.yeemiao.db.greendao.DBArticleFavorite;

import java.util.List;

/**
 * 文章收藏列表响应
 */

@SuppressWarnings("serial")
public class ArticleFavoriteListResponse extends JsonResponse<List<DBArticleFavorite>> {

}
