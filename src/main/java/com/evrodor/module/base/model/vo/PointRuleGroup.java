/*
 * Groups PointRuleItem tasks under one name and description; ruleCode tells which kind of group it
 * is.
 */
package com.evrodor.module.base.model.vo;

import java.io.Serializable;
import java.util.List;

/**
 * A group of point tasks (daily, novice ...).
 */
public class PointRuleGroup implements Serializable {
    private static final long serialVersionUID = 1L;
    public static final String RULE_CODE_NOVICE = "novice";
    public String id;
    public String name;
    public String description;
    public String ruleCode;
    public List<PointRuleItem> list;

    /**
     * equals is called on the constant, so a null ruleCode gives false instead of throwing.
     */
    public boolean isNoviceTask() {
        return RULE_CODE_NOVICE.equals(ruleCode);
    }
}
