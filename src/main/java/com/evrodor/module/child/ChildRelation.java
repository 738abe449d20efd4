/*
 * Defines integer codes for a child's relation to the account and a table from relation codes to
 * display labels, filled once when the class loads.
 */
package com.evrodor.module.child;

import android.util.SparseArray;

/**
 * 孩子与账户的关系
 */
public class ChildRelation {

    public static final int MOTHER = 1;

    public static final int FATHER = 2;

    // 奶奶
    public static final int GRANDMOTHER = 3;

    // 未知
    public static final int NONE = -1;

    /**
     * SparseArray keeps its keys sorted and grows past its initial capacity of 8, so the put order
     * below does not matter; get on a code with no entry, such as NONE, returns null.
     */
    public static final SparseArray<String> RELATION_NAMES = new SparseArray<>(8);

    static {
        RELATION_NAMES.put(0, "爸爸");
        RELATION_NAMES.put(1, "妈妈");
        RELATION_NAMES.put(2, "爷爷");
        RELATION_NAMES.put(3, "奶奶");
        RELATION_NAMES.put(5, "叔叔");
        RELATION_NAMES.put(4, "阿姨");
        RELATION_NAMES.put(6, "外公");
        RELATION_NAMES.put(7, "外婆");
        RELATION_NAMES.put(8, "本人");
        RELATION_NAMES.put(99, "其他");
    }
}
