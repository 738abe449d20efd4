package com.evrodor.module.base.widget.item;

/**
 * Two-step contract: init finds the views once, then bind fills them for each position.
 */
public interface HolderContract<T> {
    void init();

    void bind(int position, T data);
}
