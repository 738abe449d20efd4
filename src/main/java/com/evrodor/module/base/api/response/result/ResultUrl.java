package com.evrodor.module.base.api.response.result;

/**
 * Url接口返回
 */
public class ResultUrl {

    //URL
    public String url;
}
