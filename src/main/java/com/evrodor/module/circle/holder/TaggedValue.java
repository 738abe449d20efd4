/*
 * Mutable holder that pairs any object with an int index; both are set by the constructor and can
 * later be read or replaced.
 */
package com.evrodor.module.circle.holder;

public class TaggedValue {
    private Object value;
    private int index;

    public TaggedValue(Object value, int index) {
        this.value = value;
        this.index = index;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
