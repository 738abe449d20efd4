/*
 * Holds a value: setValue takes a T, getValue returns Object.
 */
package com.evrodor.module.base.model.account;

public interface ValueHolder<T> {
    Object getValue();

    void setValue(T data);
}
