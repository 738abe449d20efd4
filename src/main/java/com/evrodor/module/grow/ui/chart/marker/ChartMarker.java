/*
 * Series renderer subclass that only adds a stored marker index, which is set and read through
 * plain accessors.
 */
package com.evrodor.module.grow.ui.chart.marker;

import androidx.annotation.ColorInt;

import org.achartengine.renderer.XYSeriesRenderer;

public class ChartMarker extends XYSeriesRenderer {
    private int markerIndex;

    public void setMarkerIndex(@ColorInt int i) {
        markerIndex = i;
    }

    public int getMarkerIndex() {
        return markerIndex;
    }
}
