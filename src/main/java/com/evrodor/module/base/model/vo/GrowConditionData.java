/*
 * Bundles one child's latest weight, height and head-circumference readings, each as a value with
 * its percentile, explanation, warning level and earlier record date.
 */
package com.evrodor.module.base.model.vo;

public class GrowConditionData {
//    childId（长整型）：孩子id
//    weightDTO（GrowHeadHeightWeightConditionData类型）：体重
//    heightDTO（GrowHeadHeightWeightConditionData类型）：身高
//    headCircumferenceDTO （GrowHeadHeightWeightConditionData类型）：头围

    public long childId;
    public GrowHeadHeightWeightConditionData weightDTO; //体重
    public GrowHeadHeightWeightConditionData heightDTO; //身高
    public GrowHeadHeightWeightConditionData headCircumferenceDTO;  //头围
}
