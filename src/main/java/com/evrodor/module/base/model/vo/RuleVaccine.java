/*
 * One dose as sent; minMonth and minDay together give the earliest age, e.g. 2 and 15 mean two
 * months and fifteen days, and isChecked holds a selection on the object itself.
 */
package com.evrodor.module.base.model.vo;

import java.io.Serializable;

/**
 * A dose of the vaccination rules: vaccine, dose number, class and fee type, the age group it
 * belongs to and the youngest age (months and days) it may be given at.
 */
public class RuleVaccine implements Serializable {
    private static final long serialVersionUID = 1L;
    public String vccId;
    public String vccName;
    public int vccIdx;
    public int idxNum;
    public String clsId;
    public int clsType;
    public int feeType;
    public String ageGroup;
    public int minMonth;
    public int minDay;
    public boolean isChecked;
}
