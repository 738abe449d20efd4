package com.evrodor.module.grow.ui.chart;

/**
 * Weight chart screen (its renderer's 0-22 kg scale); assessment type 4500.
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
