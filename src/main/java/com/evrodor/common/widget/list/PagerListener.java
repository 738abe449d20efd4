/*
 * Asked to load one page of pageSize rows; the answer returns through loadData, setData or
 * onLoadError.
 */
package com.evrodor.common.widget.list;

public interface PagerListener {
    void onPagerLoad(LoadType loadType, int page, int pageSize);
}
