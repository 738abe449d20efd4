package com.evrodor.module.grow.model;

/**
 * The fields of a growth record form as entered (GrowRecordEditFragment: first = record time,
 * second = weight, third = height, fourth = head circumference, fifth = remark). Two forms are
 * equal when their toString() is, so toString() holds every field.
 */
public class GrowthInfo {
    public String first;
    public String second;
    public String third;
    public String fourth;
    public String fifth;

    @Override
    public String toString() {
        return "GrowthInfo{first=" + first + ", second=" + second + ", third=" + third
                + ", fourth=" + fourth + ", fifth=" + fifth + "}";
    }
}
