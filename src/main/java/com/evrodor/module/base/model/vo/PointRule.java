/*
 * Plain holder with public fields and no logic; point is a whole number of points.
 */
package com.evrodor.module.base.model.vo;

import java.io.Serializable;

/**
 * A rule of the points system: its code, name and the points it gives.
 */
public class PointRule implements Serializable {
    private static final long serialVersionUID = 1L;
    public String ruleCode;
    public String ruleName;
    public int point;
}
