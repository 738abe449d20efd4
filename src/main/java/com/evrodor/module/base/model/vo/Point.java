package com.evrodor.module.base.model.vo;

import java.io.Serializable;

/**
 * Points given for one rule (an action of the user).
 */
public class Point implements Serializable {
    public int ruleId;
    public String pointName;
    /**
     * Sent back with the rule when a failed award is retried.
     */
    public String extra;
}
