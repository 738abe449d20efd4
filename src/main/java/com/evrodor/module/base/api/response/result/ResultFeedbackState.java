/*
 * Feedback state code with its feedback details.
 */
package com.evrodor.module.base.api.response.result;

import com.evrodor.module.base.model.vo.InoculationFeedback;

public class ResultFeedbackState {

    public int state;
    public InoculationFeedback feedbackVo;
}
