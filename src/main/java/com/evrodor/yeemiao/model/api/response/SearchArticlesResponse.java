/*
 * Response carrying a total count plus a list of Article records.
 */
package com.evrodor.yeemiao.model.api.response;

import com.evrodor.module.base.model.vo.Article;

import java.util.List;

public class SearchArticlesResponse extends JsonResponse<SearchArticlesResponse.Result> {

    public static class Result {
        public int total;
        public List<Article> data;
    }
}
