package com.evrodor.module.base.api.response.result;

/**
 * Wraps a single link string returned by an API call.
 */
public class ResultLink {

    public String link;
}
