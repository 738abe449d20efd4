package com.evrodor.module.child;

import android.util.SparseArray;

/**
 * The genders a child can be given, by the code the server keeps (DBChild.gender: 1 男, 2 女).
 */
public class ChildGenderOptions {

    public static final SparseArray<String> genderNames = new SparseArray<>(2);

    static {
        genderNames.put(1, "男");
        genderNames.put(2, "女");
    }
}
