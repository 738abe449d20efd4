/*
 * Single-method callback that passes on a GrowEvaluationDetails through onDetailsReady.
 */
package com.evrodor.module.grow.ui.evaluation;

import com.evrodor.module.base.model.vo.GrowEvaluationDetails;

public interface OnDetailsReadyListener {
    void onDetailsReady(GrowEvaluationDetails details);
}
