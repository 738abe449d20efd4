package com.evrodor.module.base.analytics;

/**
 * 通用监听器
 */
public interface Listener<T> {

    /**
     * 事件回调
     */
    void onEvent(T t);

}
