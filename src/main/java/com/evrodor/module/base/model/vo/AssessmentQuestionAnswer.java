/*
 * Pairs a question number with its answer string, both set in the constructor.
 */
package com.evrodor.module.base.model.vo;

public class AssessmentQuestionAnswer {

    public int num;
    public String answer;

    public AssessmentQuestionAnswer(int num, String answer) {
        this.num = num;
        this.answer = answer;
    }
}
