// Stand-in for AChartEngine's org.achartengine.util.MathHelper (not served by any registry):
// min/max of a list and evenly spaced axis labels.
package org.achartengine.util;

import java.util.ArrayList;
import java.util.List;

public class MathHelper {
    public static final double NULL_VALUE = Double.MAX_VALUE;

    private MathHelper() {
    }

    public static double[] minmax(List<Double> values) {
        if (values.size() == 0) {
            return new double[2];
        }
        double min = values.get(0);
        double max = min;
        for (double value : values) {
            min = Math.min(min, value);
            max = Math.max(max, value);
        }
        return new double[]{min, max};
    }

    /** count + 1 evenly spaced labels from start to end (none for an empty or invalid range). */
    public static List<Double> getLabels(double start, double end, int count) {
        List<Double> labels = new ArrayList<>();
        if (count <= 0 || Double.isNaN(start) || Double.isNaN(end) || start > end
                || Math.abs(start) == Double.MAX_VALUE || Math.abs(end) == Double.MAX_VALUE) {
            return labels;
        }
        // Exact (end - start) / count steps; AChartEngine rounds the step to 1, 2 or 5 times a
        // power of ten.
        double step = (end - start) / count;
        for (int i = 0; i <= count; i++) {
            labels.add(start + i * step);
        }
        return labels;
    }
}
