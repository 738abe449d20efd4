/*
 * Identifies one vaccine by id and name together with two integer index values, and can be
 * serialized.
 */
package com.evrodor.module.base.model.vo;

import java.io.Serializable;

public class FeedbackVaccine implements Serializable {
    private static final long serialVersionUID = -8625411497823815933L;
    public String vccId;
    public String vccName;
    public int vccIdx;
    public int vccIdxNum;
}
