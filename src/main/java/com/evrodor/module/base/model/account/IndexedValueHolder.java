/*
 * A result callback that also registers ValueHolder listeners at an integer index.
 */
package com.evrodor.module.base.model.account;

import com.evrodor.module.base.model.grow.ResultCallback;

public interface IndexedValueHolder<T> extends ResultCallback<T> {
    void registerListener(int index, ValueHolder listener); //注册持有对象
}
