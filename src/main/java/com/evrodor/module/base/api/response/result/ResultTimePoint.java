/*
 * Named float value: one name string paired with one value.
 */
package com.evrodor.module.base.api.response.result;

public class ResultTimePoint {
    public String name;
    public float value;
}
