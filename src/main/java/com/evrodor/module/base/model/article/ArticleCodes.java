/*
 * Four public integer constants. The class holds only these and no behaviour.
 */
package com.evrodor.module.base.model.article;

public class ArticleCodes {
    public static final int CODE_FIRST = 5745;

    public static final int CODE_SECOND = 4784;

    public static final int CODE_THIRD = 4783;

    public static final int CODE_FOURTH = 5416;
}
