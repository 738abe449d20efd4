// Stand-in for AChartEngine's org.achartengine.chart.PointStyle (not served by any registry).
package org.achartengine.chart;

public enum PointStyle {
    X("x"), CIRCLE("circle"), TRIANGLE("triangle"), SQUARE("square"), DIAMOND("diamond"), POINT("point");

    private final String mName;

    PointStyle(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    @Override
    public String toString() {
        return getName();
    }
}
