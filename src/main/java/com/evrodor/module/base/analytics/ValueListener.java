package com.evrodor.module.base.analytics;

/**
 * 属性点监听器，可获得传递的数据
 *
 * @param <T> 要传递的参数类型
 */
public interface ValueListener<T> extends Listener<T> {

    /**
     * Called with the value carried by this point; whether onEvent also fires is up to the
     * implementation.
     */
    void onValue(T value);
}
