/*
 * Base type for requests: subclasses build the OkHttp Request, and call holds the enqueued Call
 * for cancelling.
 */
package com.evrodor.yeemiao.api;

import okhttp3.Call;
import okhttp3.Request;

abstract class OKRequest {

    abstract Request getRequest();
    public Call call;
}
