/*
 * Stock amount is kept as a string, so callers parse it before arithmetic.
 */
package com.evrodor.module.base.api.response.result;

public class ResultMilkStock {

    /**
     * ml 毫升
     */
    public String stockNum;
}
