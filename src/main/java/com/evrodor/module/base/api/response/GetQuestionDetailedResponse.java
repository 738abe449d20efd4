/*
 * Question detail response in which a missing question is an expected outcome, not a failure.
 */
package com.evrodor.module.base.api.response;

import com.evrodor.module.base.model.vo.QuesData;

/**
 * 获取某个问题详情
 */
public class GetQuestionDetailedResponse extends ApiResponse<QuesData> {

    private static final String QUESTION_NOT_EXIST = "01000080000";

    @Override
    public boolean isSuccessful() {
        // Replaces the base rule: only "00000" or the not-exist code count, and isQuestionNotExist
        // separates the two.
        return "00000".equals(code) || QUESTION_NOT_EXIST.equals(code);
    }

    /**
     * 问题不存在
     *
     * @return Yes / No
     */
    public boolean isQuestionNotExist() {
        return QUESTION_NOT_EXIST.equals(code);
    }
}
