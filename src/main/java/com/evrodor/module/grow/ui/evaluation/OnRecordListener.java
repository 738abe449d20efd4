/*
 * No-argument callback that EvaluationActionHolder calls for rows whose start is 0.
 */
package com.evrodor.module.grow.ui.evaluation;

public interface OnRecordListener {
    void onRecord();
}
