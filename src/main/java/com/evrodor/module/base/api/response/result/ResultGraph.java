/*
 * Chart data: a type code, units for the left and right axes, reference texts, and points whose
 * values and times are kept as strings.
 */
package com.evrodor.module.base.api.response.result;

import java.util.List;

public class ResultGraph {
    public int typeCode;
    public String leftUnit;
    public String rightUnit;

    public String referenceTotle;
    public String referenceTimes;
    public List<Point> points;

    public static class Point {
        public String leftY;
        public String rightY;
        public String time;
    }
}
