package com.evrodor.module.base.widget.item;

/**
 * Two-step contract: init finds the views once, then bindData fills them for each position.
 */
public interface HolderContract<T> {
    void init();

    void bindData(int position, T data);
}
