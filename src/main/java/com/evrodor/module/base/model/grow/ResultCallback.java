/*
 * Two-method result listener. DEFAULT_CODE and NULL_DATA_CODE are the codes that dispatchers pass
 * by default.
 */
package com.evrodor.module.base.model.grow;

public interface ResultCallback<L> {

    int DEFAULT_CODE = 1000000;

    int NULL_DATA_CODE = 1100000;

    void onFail(int code, String msg);

    void onSuccess(int code, L data, boolean fromCache);
}
