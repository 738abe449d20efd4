/*
 * Base for iterators over nothing. It carries method bodies for Iterator, ListIterator and
 * map-iterator style calls without implementing those interfaces, so a subclass names the
 * interface and inherits working methods. Every read reports the end, and every write fails.
 */
package com.evrodor.yeemiao.util.collection;

import java.util.NoSuchElementException;

/**
 * The shared part of the empty iterators: nothing to return, nothing to change.
 */
abstract class AbstractEmptyIterator<E> {

    protected AbstractEmptyIterator() {
        super();
    }

    public boolean hasNext() {
        return false;
    }

    public E next() {
        throw new NoSuchElementException("Iterator contains no elements");
    }

    public boolean hasPrevious() {
        return false;
    }

    public E previous() {
        throw new NoSuchElementException("Iterator contains no elements");
    }

    /**
     * nextIndex 0 and previousIndex -1 are what ListIterator gives at the start of an empty list.
     */
    public int nextIndex() {
        return 0;
    }

    public int previousIndex() {
        return -1;
    }

    public void add(E obj) {
        throw new UnsupportedOperationException("add() not supported for empty Iterator");
    }

    /**
     * These throw IllegalStateException because there is never a last-returned element to act on.
     * add throws UnsupportedOperationException instead, since adding needs no current element.
     */
    public void set(E obj) {
        throw new IllegalStateException("Iterator contains no elements");
    }

    public void remove() {
        throw new IllegalStateException("Iterator contains no elements");
    }

    public E getKey() {
        throw new IllegalStateException("Iterator contains no elements");
    }

    public E getValue() {
        throw new IllegalStateException("Iterator contains no elements");
    }

    public E setValue(E value) {
        throw new IllegalStateException("Iterator contains no elements");
    }

    public void reset() {
        // nothing to reset
    }
}
