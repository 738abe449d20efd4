package com.evrodor.yeemiao.model.api.response;

import com.evrodor.yeemiao.vo.Article;

import java.util.List;

public class ArticleListResponse extends JsonResponse<List<Article>> {
}
