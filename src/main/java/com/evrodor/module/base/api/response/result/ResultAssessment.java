/*
 * Step in an assessment: progress out of total, the next question, and the next version, project
 * id and result link.
 */
package com.evrodor.module.base.api.response.result;

import com.evrodor.module.base.model.vo.AssessmentQuestion;

public class ResultAssessment {
    public int progress;
    public int total;

    public AssessmentQuestion nextQuestion;

    public int nextVersion;

    public String resultUrl;

    public int nextProjectId;
}
