/*
 * Single long id that reads -1 until a value is assigned.
 */
package com.evrodor.module.base.api.response.result;

public class ResultId {
    public long id = -1;
}
