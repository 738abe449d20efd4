/*
 * Response carrying a total count plus a list of Reply comments.
 */
package com.evrodor.yeemiao.model.api.response;

import com.evrodor.module.base.model.vo.Reply;

import java.util.List;

public class ArticleCommentListResponse extends JsonResponse<ArticleCommentListResponse.Result> {

    public static class Result {
        public int total;
        public List<Reply> comments;
    }
}
