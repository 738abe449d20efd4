/*
 * Holds shared constants for the circle module: integer codes for the praise, view and follow
 * interaction types, string keys for extras that carry view data, and kind indexes for views.
 */
package com.evrodor.module.circle;

public class CircleConstants {

    /**
     * 点赞
     */
    public static final int TYPE_PRAISE = 1;

    /**
     * 查看
     */
    public static final int TYPE_VIEW = 2;

    /**
     * 关注
     */
    public static final int TYPE_FOLLOW = 3;


    /**
     * 查看传递的参数
     */
    public static class ViewExtras {
        public static final String KEY_VIEW_TYPE = "view_type";
        public static final String KEY_VIEW_TEXT = "view_text";
        public static final String KEY_VIEW_COUNT = "view_count";


    }

    /**
     * 查看的种类
     */
    public static class ViewKinds {
        /**
         * Kinds count from 0, while the type codes above start at 1.
         */
        public static final int KIND_FIRST = 0;
        public static final int KIND_SECOND = 1;
        public static final int KIND_THIRD = 2;
    }
}
