/*
 * Interface to add or remove VisibilityListener objects and dispatch a visibility flag.
 */
package com.evrodor.module.base.widget;

/**
 * 持有页面可见性，并向监听者分发可见性变化
 */
public interface PagerVisibilityOwner {
    void addListener(VisibilityListener listener);

    void removeListener(VisibilityListener listener);

    void dispatchVisibility(boolean visible);
}
