package com.evrodor.module.grow.ui.chart;

/**
 * Weight chart screen; assessment type 4600.
 */
public class WeightChartFragment extends GrowChartFragment2 {

    @Override
    protected int onSupplement() {
        return 4600;
    }

    @Override
    protected BaseGrowthChart createRenderer() {
        return new WeightChartRenderer();
    }


}
