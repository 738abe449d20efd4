/*
 * Serializable holder with public fields; an unset monthAge reads 0, while an unset childId stays
 * null.
 */
package com.evrodor.module.base.model.vo;

import java.io.Serializable;

/**
 * A child's id with its age in months, as the growth record service takes it.
 */
public class ChildAgeInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public Long childId;
    public int monthAge;
}
