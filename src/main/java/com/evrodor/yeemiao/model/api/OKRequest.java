package com.evrodor.yeemiao.model.api;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 封装请求
 */
abstract class OKRequest {
    /**
     * 当前 Call
     */
    public Call call;

    /**
     * 返回 OKHttp Request
     *
     * @return OKHttp Request
     */
    abstract Request getRequest();
}
