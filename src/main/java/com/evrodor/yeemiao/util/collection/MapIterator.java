/*
 * Extends Iterator over keys so a caller can walk a map once, reading and changing each entry's
 * value without a separate lookup by key.
 */
package com.evrodor.yeemiao.util.collection;

import java.util.Iterator;

/**
 * An iterator over a map's keys that also gives the value of the current entry.
 */
public interface MapIterator<K, V> extends Iterator<K> {

    boolean hasNext();

    K next();

    /**
     * The key of the entry that next() returned last.
     */
    K getKey();

    /**
     * The value of the entry that next() returned last.
     */
    V getValue();

    void remove();

    V setValue(V value);
}
