/*
 * Adapter contract: per-position swipe layout resource and dataset-change notification.
 */
package com.evrodor.yeemiao.widget.list;

public interface SwipeAdapterInterface {
    int getSwipeLayoutResourceId(int position);
    void notifyDatasetChanged();
}
