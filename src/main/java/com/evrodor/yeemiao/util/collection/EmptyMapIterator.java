/*
 * A shared empty iterator that is both a map iterator and resettable. All its behaviour comes from
 * AbstractEmptyIterator.
 */
package com.evrodor.yeemiao.util.collection;

/**
 * 一个空迭代器
 */
public class EmptyMapIterator
        extends AbstractEmptyIterator
        implements MapIterator, ResettableIterator {

    /**
     * Singleton instance of the iterator.
     */
    public static final MapIterator INSTANCE = new EmptyMapIterator();

    /**
     * Constructor.
     */
    protected EmptyMapIterator() {
        super();
    }

}
