package com.evrodor.module.grow.ui.chart;

/**
 * Growth metric a chart shows.
 */
public enum GrowMetric {
    stature,//身高指标
    weight;//体重指标
}
