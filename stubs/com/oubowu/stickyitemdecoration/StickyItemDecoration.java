// Stand-in for oubowu's com.oubowu.stickyitemdecoration.StickyItemDecoration (not served by any
// registry): a RecyclerView decoration that finds the last item of the header view type at or
// above the first visible item, hands its position to the StickyHeadContainer and tells the
// listener the header offset (pushed up by the next header) or that no header is pinned.
package com.oubowu.stickyitemdecoration;

import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class StickyItemDecoration extends RecyclerView.ItemDecoration {
    private final StickyHeadContainer stickyHeadContainer;
    private final int stickyHeadType;
    private OnStickyChangeListener onStickyChangeListener;

    public StickyItemDecoration(StickyHeadContainer stickyHeadContainer, int stickyHeadType) {
        this.stickyHeadContainer = stickyHeadContainer;
        this.stickyHeadType = stickyHeadType;
    }

    public void setOnStickyChangeListener(OnStickyChangeListener listener) {
        onStickyChangeListener = listener;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        if (adapter == null || adapter.getItemCount() == 0 || parent.getChildCount() == 0) {
            hide();
            return;
        }
        int firstVisible = parent.getChildAdapterPosition(parent.getChildAt(0));
        if (firstVisible == RecyclerView.NO_POSITION) {
            hide();
            return;
        }
        int stickyPosition = -1;
        for (int i = Math.min(firstVisible, adapter.getItemCount() - 1); i >= 0; i--) {
            if (adapter.getItemViewType(i) == stickyHeadType) {
                stickyPosition = i;
                break;
            }
        }
        if (stickyPosition < 0) {
            hide();
            return;
        }
        stickyHeadContainer.onDataChange(stickyPosition);
        int headerHeight = stickyHeadContainer.getChildHeight();
        View below = parent.findChildViewUnder(c.getWidth() / 2f, headerHeight + 0.01f);
        int offset = 0;
        if (below != null) {
            int belowPosition = parent.getChildAdapterPosition(below);
            if (belowPosition != RecyclerView.NO_POSITION && belowPosition != stickyPosition
                    && adapter.getItemViewType(belowPosition) == stickyHeadType && below.getTop() > 0) {
                offset = below.getTop() - headerHeight;
            }
        }
        if (onStickyChangeListener != null) {
            onStickyChangeListener.onScrollable(offset);
        }
    }

    private void hide() {
        if (onStickyChangeListener != null) {
            onStickyChangeListener.onInVisible();
        }
    }
}
