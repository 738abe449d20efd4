package com.evrodor.module.grow.ui.chart.marker;

import androidx.annotation.k;

import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Chart marker that also stores an index chosen by the caller.
 */
public class ChartMarker extends XYSeriesRenderer {
    private int markerIndex;

    /**
     * Stored as given; nothing here checks the range.
     */
    public void setMarkerIndex(@k int i) {
        markerIndex = i;
    }

    public int getMarkerIndex() {
        return markerIndex;
    }
}
