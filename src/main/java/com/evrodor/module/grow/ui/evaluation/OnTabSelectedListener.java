/*
 * Callback that passes on the index of the selected tab.
 */
package com.evrodor.module.grow.ui.evaluation;

public interface OnTabSelectedListener {
    void onTabSelected(int index);
}
