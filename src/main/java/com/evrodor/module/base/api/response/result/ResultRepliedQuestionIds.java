/*
 * Wraps a list of Long ids under repliedQuestionIds.
 */
package com.evrodor.module.base.api.response.result;

import java.util.List;

public class ResultRepliedQuestionIds {
    //  问题Id列表
    public List<Long> repliedQuestionIds;
}
