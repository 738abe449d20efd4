/*
 * One public string and no logic; nothing here checks that awardUrl is set.
 */
package com.evrodor.module.base.model.vo;

import java.io.Serializable;

/**
 * Where the novice's award is claimed.
 */
public class PointNoviceBenefits implements Serializable {
    private static final long serialVersionUID = 1L;
    public String awardUrl;
}
