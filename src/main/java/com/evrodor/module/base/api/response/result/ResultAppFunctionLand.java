/*
 * Holds a single default type value.
 */
package com.evrodor.module.base.api.response.result;

public class ResultAppFunctionLand {
    public int defaultType;
}
