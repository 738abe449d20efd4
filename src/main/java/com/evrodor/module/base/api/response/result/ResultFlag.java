package com.evrodor.module.base.api.response.result;

/**
 * Wraps a single integer flag returned by an API call.
 */
public class ResultFlag {

    public int flag;
}
