/*
 * Callback that receives a Graph2 value and an int batch when a point is clicked.
 */
package com.evrodor.module.grow.ui.chart.listener;

import com.evrodor.module.base.model.vo.Graph2;

public interface PointClickListener {
    void onPointClick(Graph2 type, int batch);
}
