/*
 * Carries the overflow assessment details shown as one collapsible history-list row, plus its
 * expanded flag.
 */
package com.evrodor.module.assessment.model;

import com.evrodor.module.base.model.vo.AssessmentRecord;

import java.util.List;

public class AssessmentDetailGroup {

    /**
     * 测评详情区间
     */
    public List<AssessmentRecord.AssessmentDetail> details;

    /**
     * 是否展开
     */
    public boolean expanded;
}
