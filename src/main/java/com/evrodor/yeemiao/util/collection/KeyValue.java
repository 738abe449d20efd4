package com.evrodor.yeemiao.util.collection;

/**
 * A simple key value pair.
 */
public abstract interface KeyValue<K, V> {


    /**
     * Key of this pair.
     */
    public abstract K getKey();


    /**
     * Value of this pair.
     */
    public abstract V getValue();

}
