/*
 * Response with one reminder Article and a list of recommended Articles.
 */
package com.evrodor.yeemiao.model.api.response;

import com.evrodor.module.base.model.vo.Article;

import java.util.List;

public class LessonsIndexDataResponse extends JsonResponse<LessonsIndexDataResponse.Result> {

    public static class Result {

        // 下次接种
        public Article remind;

        // 推荐的课程
        public List<Article> recommends;

    }
}
