/*
 * Two public strings and no logic; nothing here checks that either is set.
 */
package com.evrodor.module.base.model.vo;

import java.io.Serializable;

/**
 * A vaccine reduced to its id and name.
 */
public class SimplestVaccineInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String vccId;
    public String vccName;
}
