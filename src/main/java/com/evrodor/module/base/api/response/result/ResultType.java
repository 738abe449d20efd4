/*
 * Wraps a single int type; reads 0 when never assigned.
 */
package com.evrodor.module.base.api.response.result;

public class ResultType {
    public int type;
}
