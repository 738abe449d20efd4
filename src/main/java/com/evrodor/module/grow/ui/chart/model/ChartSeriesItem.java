/*
 * XY series that also carries a level, fixed at construction, and a public mutable extra int. The
 * three-argument constructor delegates with extra set to 0. Both constructors therefore take the
 * level from the caller, so the TYPE_MIDDLE initializer is always overwritten.
 */
package com.evrodor.module.grow.ui.chart.model;

import org.achartengine.model.XYSeries;

public class ChartSeriesItem extends XYSeries {
    public static final int TYPE_LEFT = 0;
    public static final int TYPE_RIGHT = 1;
    public static final int TYPE_MIDDLE = 2;



    public static final int TYPE_ALTERNATE = 1;

    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = -2765759302123470054L;

    private int level = TYPE_MIDDLE;
    public int extra;

    public ChartSeriesItem(String title, int key, int level, int extra) {
        super(title, key);
        this.level = level;
        this.extra = extra;
    }


    public ChartSeriesItem(String title, int key, int level) {
        this(title, key, level, 0);
    }

    public int getLevel() {
        return level;
    }

}
