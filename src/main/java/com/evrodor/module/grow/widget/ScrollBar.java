/*
 * A horizontal scroll indicator built on PercentageBarView that draws a pill-shaped thumb over the
 * track, sized and placed from fractions. setTargetView attaches a listener to a RecyclerView or a
 * ViewPager. Each scroll event recomputes the thumb's width fraction and position fraction, or
 * hides the bar when there is nothing to scroll. onDrawProgress turns the position fraction into
 * the thumb's left edge inside bounds. A single scrollListener field holds the listener for
 * whichever target was set last.
 */
package com.evrodor.module.grow.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.evrodor.module.assessment.widget.PercentageBarView;

public class ScrollBar extends PercentageBarView {
    private RectF thumbRect;
    /**
     * A value of -1 means not computed yet. onMeasure fills it in from the percentage once bounds
     * are known.
     */
    private float thumbWidth = -1;
    private float thumbWidthPercentage = 0.333f;
    private Object scrollListener;

    public ScrollBar(Context context) {
        super(context);
    }

    public ScrollBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        super.init();
        thumbRect = new RectF();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The width is set here only once. Later changes come through setThumbWidthPercentage.
        if (thumbWidth <= 0) {
            thumbWidth = (bounds.right - bounds.left) * thumbWidthPercentage;
        }
    }

    public void setTargetView(RecyclerView recyclerView) {
        if (recyclerView != null) {
            // If the stored listener is already a RecyclerView one, it is removed first and then
            // re-added, so a repeat call on the same RecyclerView does not register it twice.
            // Otherwise a new listener replaces the stored one.
            if (scrollListener instanceof RecyclerView.OnScrollListener) {
                recyclerView.removeOnScrollListener((RecyclerView.OnScrollListener) scrollListener);
            } else {
                scrollListener = new RecyclerView.OnScrollListener() {

                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView,
                            int newState) {
                        updateFromRecycler(recyclerView);
                    }

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx,
                            int dy) {
                        updateFromRecycler(recyclerView);
                    }
                };
            }
            recyclerView.addOnScrollListener((RecyclerView.OnScrollListener) scrollListener);
        }
    }

    public void setTargetView(final ViewPager pager) {
        if (pager != null) {
            if (scrollListener instanceof ViewPager.OnPageChangeListener) {
                pager.removeOnPageChangeListener((ViewPager.OnPageChangeListener) scrollListener);
            }
            // Unlike the RecyclerView case, a new listener is created on each call. The previous
            // one is removed, but only from this pager.
            scrollListener = new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // Only continuous page offsets move the thumb; the selection and state
                    // callbacks are empty.
                    updateFromPager(pager, position, positionOffset, positionOffsetPixels);
                }

                @Override
                public void onPageSelected(int position) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            };
            pager.addOnPageChangeListener((ViewPager.OnPageChangeListener) scrollListener);
        }
    }

    /**
     * Example: a range of 1000, an extent of 250 and an offset of 375 give a scrollRange of 750, a
     * thumb width of 0.25 and a position of 0.5. When the range is no larger than the extent,
     * nothing can scroll, so the bar is hidden.
     */
    private void updateFromRecycler(RecyclerView recyclerView) {
        int extent = recyclerView.computeHorizontalScrollExtent();
        int range = recyclerView.computeHorizontalScrollRange();
        int offset = recyclerView.computeHorizontalScrollOffset();
        int scrollRange = range - extent;
        if (scrollRange > 0) {
            setVisibility(VISIBLE);
            setThumbWidthPercentage(extent / (float) range);
            setCurrentPercentage(offset / (float) scrollRange);
        } else {
            setVisibility(GONE);
        }
    }

    private void updateFromPager(ViewPager pager, int position, float positionOffset, int positionOffsetPixels) {
        androidx.viewpager.widget.PagerAdapter adapter = pager.getAdapter();
        if (adapter != null) {
            if (adapter.getCount() > 0) {
                setVisibility(VISIBLE);
                // Example: 4 pages, position 1 and offset 0.5 give a thumb width of 0.25 and a
                // position of 1.5 / 3 = 0.5.
                setThumbWidthPercentage(1 / (float) adapter.getCount());
                setCurrentPercentage((position + positionOffset) / (adapter.getCount() - 1f));
            } else {
                setVisibility(GONE);
            }
        } else {
            setVisibility(GONE);
        }
    }

    @Override
    public void onDrawTrack(Canvas canvas) {
        super.onDrawTrack(canvas);
        // The track is drawn as a full-width pill with the same shape as the thumb.
        drawThumb(canvas, bounds);
    }

    @Override
    public void onDrawProgress(Canvas canvas) {
        super.onDrawProgress(canvas);
        // The thumb travels over the track width minus its own width, so percentages 0 and 1 put
        // it flush with either end. Example: a width of 300, a thumb of 100 and a percentage of
        // 0.5 give a left edge of 100.
        float left = (bounds.right - bounds.left - thumbWidth) * percentage;
        thumbRect.set(left, bounds.top, left + thumbWidth, bounds.bottom);
        drawThumb(canvas, thumbRect);
    }

    private void drawThumb(Canvas canvas, RectF rectF) {
        // The corner radius is half the height, which gives fully rounded ends.
        float rx = (rectF.bottom - rectF.top) / 2;
        canvas.drawRoundRect(rectF, rx, rx, paint);
    }

    /**
     * The value is clamped to 0..1. The pixel width is truncated to whole pixels and is updated
     * only once bounds exist; until then onMeasure derives it from this percentage.
     */
    public void setThumbWidthPercentage(float percentage) {
        if (percentage < 0) {
            thumbWidthPercentage = 0;
        } else if (percentage > 1) {
            thumbWidthPercentage = 1;
        } else {
            thumbWidthPercentage = percentage;
        }
        if (bounds != null) {
            thumbWidth = (int) ((bounds.right - bounds.left) * thumbWidthPercentage);
        }
        invalidate();
    }

    public interface ScrollListener {
        void onPositionChanged(ScrollBar thumb, int progress);
    }
}
