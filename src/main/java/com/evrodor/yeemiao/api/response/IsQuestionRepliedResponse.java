/*
 * Returns the ids of questions that have replies, as a list of Long inside IsQuestionReplied.
 */
package com.evrodor.yeemiao.api.response;

import java.util.List;

/**
 * 是否有回复
 * 
 */
@SuppressWarnings("serial")
public class IsQuestionRepliedResponse extends JsonResponse<IsQuestionRepliedResponse.IsQuestionReplied> {

    public static class IsQuestionReplied {
        public List<Long> repliedQuestionIds;
    }

    
}
