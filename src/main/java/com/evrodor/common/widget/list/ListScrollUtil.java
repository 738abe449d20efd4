/*
 * Brings a row to the top of a RecyclerView, smoothly when it is laid out and with a jump
 * otherwise.
 */
package com.evrodor.common.widget.list;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ListScrollUtil {

    public static void scrollToPosition(RecyclerView mListView, int targetPosition) {
        if (mListView != null && targetPosition >= 0) {
            View targetItemView = mListView.getLayoutManager().findViewByPosition(targetPosition);
            if (targetItemView != null) {
                // A laid-out row is scrolled by its top offset: a row at top 240 px gets
                // smoothScrollBy(0, 240), and a row already at 0 is left in place.
                int scrollY = targetItemView.getTop();
                if (scrollY != 0) {
                    mListView.smoothScrollBy(0, scrollY);
                }
            } else {
                // A row that is not laid out has no view, so the list jumps straight to it.
                mListView.scrollToPosition(targetPosition);
            }
        }
    }
}
