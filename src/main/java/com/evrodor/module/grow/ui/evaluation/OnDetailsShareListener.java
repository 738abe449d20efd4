/*
 * Callback that receives the GrowEvaluationDetails a share applies to.
 */
package com.evrodor.module.grow.ui.evaluation;

import com.evrodor.module.base.model.vo.GrowEvaluationDetails;

public interface OnDetailsShareListener {
    void onShare(GrowEvaluationDetails details);
}
