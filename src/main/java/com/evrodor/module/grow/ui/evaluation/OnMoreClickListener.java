/*
 * No-argument callback that EvaluationMoreHolder calls when its text is clicked.
 */
package com.evrodor.module.grow.ui.evaluation;

public interface OnMoreClickListener {
    void openMore();
}
