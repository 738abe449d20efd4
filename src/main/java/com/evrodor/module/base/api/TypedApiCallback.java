package com.evrodor.module.base.api;

import com.evrodor.module.base.api.response.ApiResponse;

/**
 * 支持泛型数据返回的listener
 *
 */
public abstract class TypedApiCallback<T> extends ApiListener<ApiResponse<T>> {

}
