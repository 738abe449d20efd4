/*
 * Single callback interface with no arguments, for a click event.
 */
package com.evrodor.module.grow.ui.chart.listener;

public interface ClickListener {
    void onClick();
}
