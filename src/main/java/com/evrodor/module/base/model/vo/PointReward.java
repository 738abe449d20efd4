/*
 * pointText and expiredText arrive ready to show; the two int flags are compared by value, with no
 * logic attached.
 */
package com.evrodor.module.base.model.vo;

import java.io.Serializable;

/**
 * Points the user just got, as the reward toast or pop-up shows them.
 */
public class PointReward implements Serializable {
    /**
     * 1: obtained now.
     */
    public int obtainType;
    /**
     * 1: shown as a pop-up.
     */
    public int popUpsType;
    public String pointText;
    public String expiredText;
}
