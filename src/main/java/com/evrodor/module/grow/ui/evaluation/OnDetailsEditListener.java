/*
 * Callback that receives the GrowEvaluationDetails an edit applies to.
 */
package com.evrodor.module.grow.ui.evaluation;

import com.evrodor.module.base.model.vo.GrowEvaluationDetails;

public interface OnDetailsEditListener {
    void onEdit(GrowEvaluationDetails details);
}
