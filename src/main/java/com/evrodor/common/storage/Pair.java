package com.evrodor.common.storage;

/**
 * Define a pair of values as one object.<br />
 *
 * @param <F> First object type
 * @param <S> Second object type
 */
public class Pair<F, S> {
    /**
     * A pair holding a null first or second value throws from equals and hashCode, so both values
     * are expected to be non-null.
     */
    public final F first;
    public final S second;

    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof Pair<?, ?>)) {
            return false;
        }
        final Pair<?, ?> p;
        try {
            p = (Pair<?, ?>) o;
        } catch (ClassCastException e) {
            return false;
        }
        // Compares by value with each element's own equals; a null first or second here throws
        // NullPointerException.
        return first.equals(p.first) && second.equals(p.second);
    }

    @Override
    public int hashCode() {
        // Only the first value makes up the hash; both values must be non-null
        first.hashCode();
        second.hashCode();
        // Pairs that differ only in the second value share a hash, which is allowed because equal
        // pairs always have equal first values.
        return first.hashCode();
    }

    public static <A, B> Pair<A, B> of(A a, B b) {
        return new Pair<A, B>(a, b);
    }
}
