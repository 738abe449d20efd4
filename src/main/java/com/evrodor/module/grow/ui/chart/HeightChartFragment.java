package com.evrodor.module.grow.ui.chart;

/**
 * Head circumference chart screen (its renderer's 30-52 cm scale); assessment type 5200.
 */
public class HeightChartFragment extends GrowChartFragment2 {

    @Override
    protected int onSupplement() {
        return 5200;
    }

    @Override
    protected BaseGrowthChart createRenderer() {
        return new HeightChartRenderer();
    }

}
