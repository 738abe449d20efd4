/*
 * A mutable start and end pair with an optional tag; the single-position constructors set start
 * equal to end. assign copies all three fields and does nothing for null. compareRanges returns 0
 * only when both ends match, and otherwise orders by end alone: (0,4) against (2,7) gives -1.
 * equals also requires the tags to be equal or both null, and otherwise falls back to Object
 * identity.
 */
package com.evrodor.common.widget.list;

import java.util.Comparator;

/**
 * A start/end range with an optional tag of type T; the same type also serves as its own Comparator.
 */
public class RangeKey<T>
        implements Comparator {
    public int start;

    public int end;
    public T tag;

    @Override
    public int compare(Object o1, Object o2) {
        return compareRanges((RangeKey) o1, (RangeKey) o2);
    }

    public RangeKey(int position) {
        this(position, position);
    }

    public RangeKey(int position, T tag) {
        this(position, position, tag);
    }

    public RangeKey(int start, int end) {
        this(start, end, null);
    }

    public RangeKey(int start, int end, T tag) {
        this.start = start;
        this.tag = tag;
        this.end = end;
    }

    public void assign(RangeKey<T> range) {
        if (range == null) {
            return;
        }
        this.start = range.start;
        this.tag = range.tag;
        this.end = range.end;
    }

    public int compareRanges(RangeKey lhs, RangeKey rhs) {
        if (lhs.start == rhs.start && lhs.end == rhs.end) {
            return 0;
        }
        if (lhs.end < rhs.end) {
            return -1;
        }
        return 1;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof RangeKey) {
            RangeKey range = (RangeKey) o;
            if ((this.start == range.start) && (this.end == range.end)) {
                if (this.tag != null && range.tag != null) {
                    return this.tag.equals(range.tag);
                }
                return this.tag == null && range.tag == null;
            }
        }
        return super.equals(o);
    }
}
