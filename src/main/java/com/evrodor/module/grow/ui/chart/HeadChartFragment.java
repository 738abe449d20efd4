package com.evrodor.module.grow.ui.chart;

/**
 * Head chart screen; assessment type 4500.
 */
public class HeadChartFragment extends GrowChartFragment2 {

    @Override
    protected int onSupplement() {
        return 4500;
    }

    @Override
    protected BaseGrowthChart createRenderer() {
        return new HeadChartRenderer();
    }
}
