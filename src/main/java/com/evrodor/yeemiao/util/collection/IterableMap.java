package com.evrodor.yeemiao.util.collection;

import java.util.Map;

/**
 * 可迭代的mao
 */
public abstract interface IterableMap<K, V>
        extends Map<K, V> {

    /**
     * 获得迭代器
     *
     * @return a map iterator
     */
    public abstract MapIterator<K, V> mapIterator();

}
