package com.evrodor.yeemiao.util.collection;

import java.util.Iterator;

/**
 * 可以重置的迭代器
 */
public abstract interface ResettableIterator<E>
        extends Iterator<E> {

    /**
     * 重置
     */
    public abstract void reset();

}
