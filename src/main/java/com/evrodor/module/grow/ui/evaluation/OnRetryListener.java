/*
 * No-argument callback that EvaluationActionHolder calls for rows whose start is 17.
 */
package com.evrodor.module.grow.ui.evaluation;

public interface OnRetryListener {
    void onRetry();
}
