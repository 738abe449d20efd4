/*
 * Question with its options, where each option's isCheck flag records the user's choice. hasAnswer
 * and generateAnswer read those flags. When optionType is 1 the answer is the single checked
 * option number; for any other type it is a comma-joined list of the checked numbers.
 */
package com.evrodor.module.base.model.vo;

import com.google.gson.annotations.Expose;

import java.util.List;

public class AssessmentQuestion {
    public long id;
    public String imgUrl;
    public String desc;
    public int optionType;
    public int questionNum;
    public List<AssessmentQuestionOption> options;
    public String title;
    public String version;
    public int indexNum = -1;

    @Expose
    public boolean needCheckAnswer;
    @Expose
    public String lastAnswer;

    public boolean hasAnswer() {
        if (options != null) {
            for (AssessmentQuestionOption option : options) {
                if (option.isCheck) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns an empty string when options is null or nothing is checked, so callers can test the
     * result for emptiness.
     */
    public String generateAnswer() {
        if (options != null) {
            if (isSingleChoice()) {
                return getSingleChoiceAnswer();
            } else {
                return getMultipleChoiceAnswer();
            }
        }
        return "";
    }


    /**
     * In single choice only the first checked option counts.
     */
    private String getSingleChoiceAnswer() {
        for (AssessmentQuestionOption option : options) {
            if (option.isCheck) {
                return option.num;
            }
        }
        return "";
    }

    /**
     * Joins the checked numbers in option order. For example, options 1, 2 and 3 with 1 and 3
     * checked give "1,3"; a comma is added only before the second and later numbers.
     */
    private String getMultipleChoiceAnswer() {
        StringBuilder builder = new StringBuilder();
        for (AssessmentQuestionOption option : options) {
            if (option.isCheck) {
                if (builder.length() > 0) {
                    builder.append(",");
                }
                builder.append(option.num);
            }
        }
        return builder.toString();
    }

    public boolean isSingleChoice() {
        return optionType == 1;
    }
}
