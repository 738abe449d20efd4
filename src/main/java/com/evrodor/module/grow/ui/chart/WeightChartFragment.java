package com.evrodor.module.grow.ui.chart;

/**
 * Height chart screen (its renderer's 40-128 cm scale); assessment type 4600.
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
