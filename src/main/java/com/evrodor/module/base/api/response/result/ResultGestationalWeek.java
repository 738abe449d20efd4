/*
 * Holds one gestational week value.
 */
package com.evrodor.module.base.api.response.result;

public class ResultGestationalWeek {
    public int gestationalWeek;
}
