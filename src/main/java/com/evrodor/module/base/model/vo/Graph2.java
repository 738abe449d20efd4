/*
 * Describes a growth chart made of several lines of numeric x/y points, plus a conclusion text, a
 * warning level and the axis units.
 */
package com.evrodor.module.base.model.vo;

import java.util.List;

public class Graph2 {
    public class Line2 {
        public int lineType;
        public String name;
        public List<Point2> points;

        /**
         * Only lineType 1 counts as the standard line; every other value, including 0, reports
         * false.
         */
        public boolean isStandardLine() {
            return lineType == 1;
        }
    }

    public class Point2 {
        public long pointId;
        public String recordsTime;
        public double xValue;
        public double yValue;
    }

    public String conclusion; //类型:体重，行为     描述:表现优秀，体重较体重记录偏少，需要......
    public int warnType;    //0为普通，1为红色

    public String warnText; //提出警告
    public String yUnit;
    public String yShortUnit;
    public String xUnit;
    public int typeCode;    //0体重，1身高，2头围
    public List<Line2> lines;
}
