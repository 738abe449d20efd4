/*
 * Describes a chart that can draw a bar series and a line series over shared x positions, each
 * series with its own name, unit and colour, and each Point carrying both values.
 */
package com.evrodor.module.base.model.vo;

import java.util.List;

public class Graph {
    public String chartName;

    public int showType;

    public String barName;

    public String barUnit;

    public int barColor;

    public String lineName;

    public String lineUnit;

    public int lineColor;


    public String referenceTotle;

    public String referenceTimes;

    public int typeCode;

    public List<Point> dataXList;

    public static class Point {
        public String tabX;
        public String realX;
        public float barValue;
        public float lineValue;
    }

}
