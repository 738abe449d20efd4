/*
 * pointChange is an int, so it can carry gains or losses; createTime stays text and is not parsed
 * here.
 */
package com.evrodor.module.base.model.vo;

import java.io.Serializable;

/**
 * One change of the user's points: the rule that caused it, the change and when.
 */
public class PointRecord implements Serializable {
    private static final long serialVersionUID = 1L;
    public String ruleName;
    public int pointChange;
    public String createTime;
}
