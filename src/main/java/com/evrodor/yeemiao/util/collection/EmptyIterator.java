package com.evrodor.yeemiao.util.collection;

import java.util.Iterator;

/**
 * 一个空迭代器的实现
 */
public class EmptyIterator<E>
        extends AbstractEmptyIterator<E>
        implements ResettableIterator<E> {

    /**
     * Singleton instance of a resettable empty iterator.
     */
    @SuppressWarnings("rawtypes")
    public static final ResettableIterator RESETTABLE_INSTANCE = new EmptyIterator();

    /**
     * A singleton instance of an Iterator.
     */
    public static final Iterator INSTANCE = RESETTABLE_INSTANCE;

    /**
     * Gets the immutable instance.
     */
    @SuppressWarnings("unchecked")
    public static <T> Iterator<T> getInstance() {
        // The shared instance is returned unchecked, which works because an empty iterator never
        // yields an element of any type.
        return INSTANCE;
    }

    /**
     * Constructor.
     */
    protected EmptyIterator() {
        // Protected so that subclasses can exist while callers use the shared instances.
        super();
    }

}
