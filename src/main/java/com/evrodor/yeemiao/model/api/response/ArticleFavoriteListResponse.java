/*
 * Response whose payload is a list of DBArticleFavorite records.
 */
package com.evrodor.yeemiao.model.api.response;

import com.evrodor.module.base.model.db.DBArticleFavorite;

import java.util.List;

public class ArticleFavoriteListResponse extends JsonResponse<List<DBArticleFavorite>> {
}
