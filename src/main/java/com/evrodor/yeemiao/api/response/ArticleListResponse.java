package com.evrodor.yeemiao.api.response;

import com.evrodor.yeemiao.vo.Article;

import java.util.List;

/**
 * 文章列表响应
 * 
 */

@SuppressWarnings("serial")
public class ArticleListResponse extends JsonResponse<List<Article>> {

}
