/*
 * One option of a question; isCheck marks it as chosen when answers are generated.
 */
package com.evrodor.module.base.model.vo;

public class AssessmentQuestionOption {
    public long id;
    public String imgUrl;
    public String content;
    public String num;
    public String version;
    public boolean isCheck;
}
