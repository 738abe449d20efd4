/*
 * typeCode is compared by value; sortTime is kept as a string and is not parsed here.
 */
package com.evrodor.module.base.model.vo;

import java.io.Serializable;

/**
 * One point of a growth chart: the record type and the day it sorts under.
 */
public class ResultGraphOrder implements Serializable {
    private static final long serialVersionUID = 1L;
    public int typeCode;
    public String sortTime;
}
