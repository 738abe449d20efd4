package com.evrodor.yeemiao.model.api.response;

import com.evrodor.yeemiao.model.db.greendao.DBArticleFavorite;

import java.util.List;

public class ArticleFavoriteListResponse extends JsonResponse<List<DBArticleFavorite>> {
}
