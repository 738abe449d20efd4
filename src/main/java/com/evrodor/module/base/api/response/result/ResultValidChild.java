/*
 * Holds a child's growUpMonth as a single int value.
 */
package com.evrodor.module.base.api.response.result;

public class ResultValidChild {
    public int growUpMonth;
}
