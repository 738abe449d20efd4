/*
 * Callback that receives the GrowEvaluationDetails a remind applies to.
 */
package com.evrodor.module.grow.ui.evaluation;

import com.evrodor.module.base.model.vo.GrowEvaluationDetails;

public interface OnDetailsRemindListener {
    void onRemind(GrowEvaluationDetails details);
}
