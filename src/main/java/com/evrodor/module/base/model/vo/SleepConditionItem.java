/*
 * dataList holds one string per line under title; no logic is attached.
 */
package com.evrodor.module.base.model.vo;

import java.io.Serializable;
import java.util.List;

/**
 * A titled list of lines of an evaluation (what is good, what is short).
 */
public class SleepConditionItem implements Serializable {
    private static final long serialVersionUID = 1L;
    public String title;
    public List<String> dataList;
}
