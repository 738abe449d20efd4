/*
 * Callback that receives a pager page's visibility as one boolean.
 */
package com.evrodor.module.base.widget;

public interface PagerVisibleListener {
    void onPagerViewVisibleChanged(boolean visible);
}
