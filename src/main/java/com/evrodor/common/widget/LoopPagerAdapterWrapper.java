/*
 * Maps a looping pager's inner positions onto a real adapter and forwards every page callback to
 * it. The inner count is the real count plus two, and toRealPosition turns each inner position,
 * including the two end copies, into a real one before instantiateItem or destroyItem reach the
 * real adapter. With boundary caching on, destroyItem parks the pages at inner positions 1 and
 * realCount in toDestroy, and instantiateItem hands them back for the same inner position, so both
 * methods share that map. notifyDataSetChanged empties it.
 */
package com.evrodor.common.widget;

import android.os.Parcelable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

/**
 * Wraps the real adapter for LoopViewPager: the inner pages are a copy of the last real page,
 * the real pages, and a copy of the first real page, so inner position 1 is real position 0.
 * With boundary caching the pages at the two ends are kept instead of destroyed, so the jump
 * from a copy to its real page does not rebuild it.
 */
public class LoopPagerAdapterWrapper extends PagerAdapter {

    private final PagerAdapter adapter;
    /**
     * Holds pages that were kept rather than destroyed, keyed by inner position; it holds at most
     * the two real boundary positions.
     */
    private SparseArray<ToDestroy> toDestroy = new SparseArray<>();
    private boolean boundaryCaching;

    LoopPagerAdapterWrapper(PagerAdapter adapter) {
        this.adapter = adapter;
    }

    void setBoundaryCaching(boolean flag) {
        boundaryCaching = flag;
    }

    @Override
    public void notifyDataSetChanged() {
        // Emptied before the pager rebinds, so instantiateItem never returns a page built for the
        // old data.
        toDestroy = new SparseArray<>();
        super.notifyDataSetChanged();
    }

    int toRealPosition(int position) {
        int realCount = getRealCount();
        if (realCount == 0) {
            return 0;
        }
        // Example with 3 real pages: inner 0 gives (0 - 1) % 3 = -1, corrected to 2, the last real
        // page. Inner 1 gives 0, and inner 4 gives 3 % 3 = 0, the first real page again. An empty
        // real adapter maps every position to 0.
        int realPosition = (position - 1) % realCount;
        if (realPosition < 0) {
            realPosition += realCount;
        }
        return realPosition;
    }

    public int toInnerPosition(int realPosition) {
        return realPosition + 1;
    }

    private int getRealFirstPosition() {
        return 1;
    }

    private int getRealLastPosition() {
        // With 3 real pages the real pages sit at inner 1 to 3, so this returns 3; the copies are
        // at 0 and 4.
        return getRealFirstPosition() + getRealCount() - 1;
    }

    @Override
    public int getCount() {
        return adapter.getCount() + 2;
    }

    public int getRealCount() {
        return adapter.getCount();
    }

    public PagerAdapter getRealAdapter() {
        return adapter;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        int realPosition = toRealPosition(position);
        if (boundaryCaching) {
            // The lookup is by inner position, so a page parked at 1 is reused only when inner 1
            // is built again, not for the copy at inner 4.
            ToDestroy cached = toDestroy.get(position);
            if (cached != null) {
                toDestroy.remove(position);
                return cached.object;
            }
        }
        return adapter.instantiateItem(container, realPosition);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        int realFirst = getRealFirstPosition();
        int realLast = getRealLastPosition();
        int realPosition = toRealPosition(position);
        if (boundaryCaching && (position == realFirst || position == realLast)) {
            toDestroy.put(position, new ToDestroy(container, realPosition, object));
        } else {
            adapter.destroyItem(container, realPosition, object);
        }
    }

    @Override
    public void finishUpdate(@NonNull ViewGroup container) {
        adapter.finishUpdate(container);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return adapter.isViewFromObject(view, object);
    }

    @Override
    public void restoreState(Parcelable bundle, ClassLoader classLoader) {
        adapter.restoreState(bundle, classLoader);
    }

    @Override
    public Parcelable saveState() {
        return adapter.saveState();
    }

    @Override
    public void startUpdate(@NonNull ViewGroup container) {
        adapter.startUpdate(container);
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        adapter.setPrimaryItem(container, position, object);
    }

    /**
     * A page kept at a boundary instead of being destroyed.
     */
    static class ToDestroy {
        final ViewGroup container;
        final int position;
        final Object object;

        ToDestroy(ViewGroup container, int position, Object object) {
            this.container = container;
            this.position = position;
            this.object = object;
        }
    }
}
