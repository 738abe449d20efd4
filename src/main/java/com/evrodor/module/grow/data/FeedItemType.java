/*
 * Source-only annotation grouping four feed item position codes, numbered out of declaration
 * order.
 */
package com.evrodor.module.grow.data;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface FeedItemType {

    int TOP = 0;
    int MIDDLE = 2;
    int BOTTOM = 1;
    int ONE = 3;
}
