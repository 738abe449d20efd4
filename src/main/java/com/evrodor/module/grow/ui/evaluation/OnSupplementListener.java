/*
 * No-argument callback that EvaluationActionHolder calls for rows whose start is 4.
 */
package com.evrodor.module.grow.ui.evaluation;

public interface OnSupplementListener {
    void onSupplement();
}
