// Stand-in for a sticky-section-header RecyclerView library, com.sticky.header.StickyHeaderTouchListener
// (no registry serves it): a working item touch listener that reports a tap on a header drawn by
// StickyHeaderDecoration as onHeaderClick(header view, item position, header id).
package com.sticky.header;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class StickyHeaderTouchListener implements RecyclerView.OnItemTouchListener {
    private final GestureDetector tapDetector;
    private final RecyclerView recyclerView;
    private final StickyHeaderDecoration decoration;
    private OnHeaderClickListener onHeaderClickListener;

    public interface OnHeaderClickListener {
        void onHeaderClick(View header, int position, long headerId);
    }

    public StickyHeaderTouchListener(RecyclerView recyclerView, StickyHeaderDecoration decoration) {
        this.recyclerView = recyclerView;
        this.decoration = decoration;
        tapDetector = new GestureDetector(recyclerView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                int position = StickyHeaderTouchListener.this.decoration.findHeaderPositionUnder((int) e.getX(), (int) e.getY());
                if (position == -1 || onHeaderClickListener == null) {
                    return false;
                }
                View header = StickyHeaderTouchListener.this.decoration.getHeaderView(StickyHeaderTouchListener.this.recyclerView, position);
                long headerId = StickyHeaderTouchListener.this.decoration.getAdapter().getHeaderId(position);
                onHeaderClickListener.onHeaderClick(header, position, headerId);
                StickyHeaderTouchListener.this.recyclerView.playSoundEffect(android.view.SoundEffectConstants.CLICK);
                return true;
            }
        });
    }

    public void setOnHeaderClickListener(OnHeaderClickListener listener) {
        onHeaderClickListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        if (onHeaderClickListener != null) {
            boolean tapped = tapDetector.onTouchEvent(e);
            if (tapped) {
                return true;
            }
            if (e.getAction() == MotionEvent.ACTION_DOWN) {
                return decoration.findHeaderPositionUnder((int) e.getX(), (int) e.getY()) != -1;
            }
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent e) {
        tapDetector.onTouchEvent(e);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
