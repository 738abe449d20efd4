/*
 * Carries only the state code, compared by value; no method here interprets it.
 */
package com.evrodor.module.base.model.vo;

import java.io.Serializable;

/**
 * The stay-and-observe state after an inoculation (state 1: observation done).
 */
public class Observation implements Serializable {
    private static final long serialVersionUID = 1L;
    public int state;
}
