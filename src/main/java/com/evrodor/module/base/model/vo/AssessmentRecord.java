/*
 * Child profile fields plus a list of that child's past assessment results, each with progress,
 * type, month age, date, title and result URL.
 */
package com.evrodor.module.base.model.vo;

import java.util.List;

/**
 * @desc 评估记录
 */
public class AssessmentRecord {

    public String headUrl;
    public int gender;
    public String monthAge;
    public String name;
    public List<AssessmentDetail> childHistoryAssessResult;

    public static class AssessmentDetail {
        public int progress;
        public int assessType;
        public String assessMonthAge;
        public String assessDate;
        public String assessTitle;
        public String resultUrl;
    }
}
