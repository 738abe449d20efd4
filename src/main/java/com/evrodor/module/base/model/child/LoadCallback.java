/*
 * Load listener: onStart and onCancel default to nothing; onFinish is required.
 */
package com.evrodor.module.base.model.child;

public interface LoadCallback<T> {

    default void onStart() {

    }

    default void onCancel() {

    }

    void onFinish(T result);

}
