/*
 * Single callback interface with no arguments, invoked when a selection happens.
 */
package com.evrodor.module.grow.ui.chart.listener;

public interface SelectListener {
    void onSelect();
}
