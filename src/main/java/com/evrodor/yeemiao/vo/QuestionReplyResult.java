/*
 * Serializable result of a reply query: one Page of QuestionReplyVO replies plus separate doctor
 * and normal reply counts, all boxed so each may be null.
 */
package com.evrodor.yeemiao.vo;

import java.io.Serializable;

public class QuestionReplyResult implements Serializable{
    private Page<GetDoctorQuestionList.QuestionReplyVO> resultPage;
    /**
     * These counts are set separately from resultPage; nothing here ties them to the number of
     * replies it holds.
     */
    private Integer doctorReplyCount;
    private Integer normalReplyCount;

    public Page<GetDoctorQuestionList.QuestionReplyVO> getResultPage() {
        return resultPage;
    }

    public void setResultPage(Page<GetDoctorQuestionList.QuestionReplyVO> resultPage) {
        this.resultPage = resultPage;
    }

    public Integer getDoctorReplyCount() {
        return doctorReplyCount;
    }

    public void setDoctorReplyCount(Integer doctorReplyCount) {
        this.doctorReplyCount = doctorReplyCount;
    }

    public Integer getNormalReplyCount() {
        return normalReplyCount;
    }

    public void setNormalReplyCount(Integer normalReplyCount) {
        this.normalReplyCount = normalReplyCount;
    }
}
