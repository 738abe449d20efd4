/*
 * Pair of callbacks: one receives an int zoom type and the other signals a reset.
 */
package com.evrodor.module.grow.ui.chart.listener;

public interface ZoomListener {
    void onZoom(int type);

    void onReset();
}
