/*
 * Response bundling an article, its category name, featured comments, related articles, and praise
 * and favorite flags.
 */
package com.evrodor.yeemiao.model.api.response;

import com.evrodor.module.base.model.vo.Article;
import com.evrodor.module.base.model.vo.Reply;

import java.util.List;

public class ArticleDetailResponse extends JsonResponse<ArticleDetailResponse.Result> {

    public static class Result {

        public String categoryName;

        public Article article;

        // 精选评论，2条
        public List<Reply> comments;

        public List<Article> relateds;

        /**
         * Both boolean flags stay false when nothing sets them.
         */
        public boolean isPraised;

        public boolean isFavorited;

    }
}
