/*
 * A named age group holding its list of time points.
 */
package com.evrodor.module.base.api.response.result;

import java.util.List;

/**
 * One age group and its time points.
 */
public class ResultAge {

    public String name;

    public List<ResultTimePoint> items;
}
