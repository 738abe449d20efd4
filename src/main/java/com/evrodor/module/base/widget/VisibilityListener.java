package com.evrodor.module.base.widget;

/**
 * 监听页面对用户是否可见
 */
public interface VisibilityListener {
    /**
     * 可见性变化回调
     * @param visible 页面是否可见
     */
    void onVisibilityChanged(boolean visible);
}
