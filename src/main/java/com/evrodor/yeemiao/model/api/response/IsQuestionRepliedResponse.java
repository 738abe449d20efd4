/*
 * Response whose payload lists the ids of questions that have new replies.
 */
package com.evrodor.yeemiao.model.api.response;

import java.util.List;

public class IsQuestionRepliedResponse extends JsonResponse<IsQuestionRepliedResponse.IsQuestionReplied> {

    public static class IsQuestionReplied {

        //最新有回复的问卷Id 列表
        public List<Long> repliedQuestionIds;
    }
}
