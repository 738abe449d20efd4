/*
 * Holds one measurement reading with its percentile rank, a range explanation, the date of the
 * earlier record and a warning flag.
 */
package com.evrodor.module.base.model.vo;

public class GrowHeadHeightWeightConditionData {
    //    value（float类型）：体重，身高，头围的值
//    percentile（int类型）：百分比，例如PR50
//    explain（String类型）：PR25-50代表拿什么值在25－50的百分位数之间
//            warnType（int类型）：预警级别0无预警，1有预警
//    fromRecordDate （String类型）：以前的记录时间 格式：yyyymmdd

    public float value;
    public int percentile;
    public String explain;
    public String fromRecordDate;
    public int warnType;
}
