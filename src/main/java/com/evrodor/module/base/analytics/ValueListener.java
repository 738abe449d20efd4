package com.evrodor.module.base.analytics;

/**
 * 属性点监听器，可获得传递的数据
 *
 * @param <T> 要传递的参数类型
 */
public interface ValueListener<T> {

    /**
     * Called with the item the user clicked.
     */
    void onClicked(T value);

    /**
     * Called with the item that has just been shown.
     */
    void onShown(T value);
}
