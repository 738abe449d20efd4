/*
 * A vertical RecyclerView that paints a column of section titles along its right edge and lets a
 * touch on that column jump the list to a section. draw calls the row drawing first and then the
 * inner drawer, so the column and the selection bubble sit on top of the rows. dispatchTouchEvent
 * offers every event to the drawer first, and events it claims never reach the list. The drawer's
 * column rectangle is set during draw and read by hit testing, so touches only land after at least
 * one draw. Counts and titles come only from indexAdapter, so setIndexAdapter must be used instead
 * of plain setAdapter for the column to appear.
 */
package com.evrodor.common.widget.list;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.common.adapter.BaseRecyclerAdapter;

import java.util.List;

public class IndexListView extends RecyclerView {

    private IndexDrawer indexDrawer = null;
    private IndexAdapter indexAdapter;
    /**
     * Kept as a typed field so scrollToIndex can call scrollToPositionWithOffset, which the
     * generic RecyclerView scroll API has no equivalent for.
     */
    private LinearLayoutManager layoutManager;

    public IndexListView(Context context) {
        super(context);
        init(context);
    }

    public IndexListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public IndexListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        layoutManager = new LinearLayoutManager(context);
        setLayoutManager(layoutManager);
        indexDrawer = new IndexDrawer(context);
    }

    public void setIndexAdapter(IndexAdapter adapter) {
        indexAdapter = adapter;
        // The same object serves twice: indexAdapter feeds the drawer's titles and counts, and
        // setAdapter supplies the rows.
        setAdapter(indexAdapter);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Drawn after super.draw so the column and bubble paint over the rows and any item
        // decorations.
        indexDrawer.draw(canvas);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A claimed event returns here, so neither scrolling nor child views see it.
        if (indexDrawer.onTouch(event)) {
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Paints the title column and the centred bubble, and turns touches on the column into
     * scrolls; sizes use density so they scale in dp, and text sizes use scaledDensity so they
     * follow the user's font scale.
     */
    private class IndexDrawer {
        private float columnWidth;
        private float itemMinHeight;
        private float scaledDensity;
        private float density;
        private Paint indexTextPaint;
        private Paint bubbleTextPaint;
        private Paint bubblePaint;
        /**
         * Rectangle of the title column, rebuilt on every draw and used by indexAt for hit
         * testing.
         */
        private RectF bounds;
        private boolean touching = false;

        /**
         * Title currently under the finger, or -1 for none; the bubble is drawn only while it is 0
         * or more.
         */
        private int selectedIndex = -1;

        private IndexDrawer(Context context) {
            density = context.getResources().getDisplayMetrics().density;
            scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
            bounds = new RectF();
            // With density 2 the column is 46 px wide and every title row is 32 px tall.
            columnWidth = 23 * density;
            itemMinHeight = 16 * density;

            bubblePaint = new Paint();
            bubblePaint.setColor(Color.BLACK);
            bubblePaint.setAlpha(165);
            bubblePaint.setAntiAlias(true);
            bubblePaint.setShadowLayer(3, 0, 0, Color.argb(64, 0, 0, 0));

            bubbleTextPaint = new Paint();
            bubbleTextPaint.setColor(Color.WHITE);
            bubbleTextPaint.setAntiAlias(true);
            bubbleTextPaint.setTextSize(40 * (scaledDensity));

            indexTextPaint = new Paint();
            indexTextPaint.setColor(0xff007aff);
            indexTextPaint.setAntiAlias(true);
            indexTextPaint.setTypeface(Typeface.DEFAULT_BOLD);

        }

        public void draw(Canvas canvas) {
            if (indexAdapter == null) {
                return;
            }
            int count = indexAdapter.getCount();
            if (count <= 0) {
                return;
            }
            int screenWidth = canvas.getWidth();
            int canvasHeight = canvas.getHeight();
            // Each title gets exactly itemMinHeight, and the column is centred vertically: with a
            // 1000 px canvas, 10 titles and density 2, columnHeight is 320 and the column spans
            // 340 to 660.
            float columnHeight = itemMinHeight * count;

            float startLeft = screenWidth - columnWidth;
            float startTop = (canvasHeight - columnHeight) / 2;
            bounds.set(startLeft, startTop, screenWidth, startTop + columnHeight);
            if (selectedIndex >= 0) {
                String title = indexAdapter.getTitle(selectedIndex);
                if (title != null) {
                    // The paint is shared across draws, so the size is set on both branches;
                    // titles longer than one character drop from 40sp to 30sp.
                    if (title.length() > 1) {
                        bubbleTextPaint.setTextSize(30 * (scaledDensity));
                    } else {
                        bubbleTextPaint.setTextSize(40 * (scaledDensity));
                    }
                    float itemWidth = bubbleTextPaint.measureText(title);
                    float itemHeight = bubbleTextPaint.descent() - bubbleTextPaint.ascent();

                    // Width is character count times line height, so a one-character title gets a
                    // square bubble; the bubble is centred on the whole canvas.
                    float bubbleWidth = title.length() * itemHeight;
                    float bubbleHeight = itemHeight;
                    float bubbleLeft = (screenWidth - bubbleWidth) / 2;
                    float bubbleTop = (canvasHeight - bubbleHeight) / 2;
                    RectF bubbleBounds = new RectF(bubbleLeft, bubbleTop, bubbleLeft + bubbleWidth, bubbleTop + bubbleHeight);
                    canvas.drawRoundRect(bubbleBounds, 5 * density, 5 * density, bubblePaint);
                    // ascent is negative, so top minus ascent puts the baseline where the glyph's
                    // top meets the bubble's top; x centres the measured width and shifts it one
                    // pixel left.
                    canvas.drawText(title, bubbleBounds.left + (bubbleWidth - itemWidth) / 2 - 1, bubbleBounds.top - bubbleTextPaint.ascent(), bubbleTextPaint);
                }
            }
            // Since bounds height is count times itemMinHeight, each row is itemMinHeight tall;
            // the padding centres one text line inside it.
            float itemHeight_ = bounds.height() / count;
            float indexPaddingTop = (itemHeight_ - (indexTextPaint.descent() - indexTextPaint.ascent())) / 2;
            for (int i = 0; i < count; i++) {
                // The first title is drawn at 12sp and the rest at 13sp; the size is set before
                // measureText so centring uses the size actually drawn.
                if (i == 0) {
                    indexTextPaint.setTextSize(12 * scaledDensity);
                } else {
                    indexTextPaint.setTextSize(13 * scaledDensity);
                }

                float indexStartLeft = (columnWidth - indexTextPaint.measureText(indexAdapter.getTitle(i))) / 2;
                canvas.drawText(indexAdapter.getTitle(i), bounds.left + indexStartLeft, bounds.top + i * itemHeight_ + indexPaddingTop - indexTextPaint.ascent(), indexTextPaint);
            }
        }

        /**
         * Returns true only for events it consumes: a DOWN inside the column starts a drag and
         * scrolls; every MOVE during that drag is consumed, even off the column, where
         * selectedIndex becomes -1 and no scroll is made; UP and CANCEL end the drag and
         * invalidate to clear the bubble but return false so the list still receives them.
         */
        public boolean onTouch(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    selectedIndex = indexAt(event.getX(), event.getY());
                    if (selectedIndex != -1) {
                        touching = true;
                        scrollToIndex(selectedIndex);
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (touching) {
                        touching = false;
                        selectedIndex = -1;
                        invalidate();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (touching) {
                        selectedIndex = indexAt(event.getX(), event.getY());
                        if (selectedIndex != -1) {
                            scrollToIndex(selectedIndex);
                        }
                        return true;
                    }
                    break;
            }
            return false;
        }

        /**
         * Maps a point to a title index, or -1 when there is no adapter, no titles, or the point
         * is outside the column; with top 340 and 32 px rows, y 405 gives (405 - 340) / 32 = 2,
         * and the clamps keep any result within 0 to count - 1.
         */
        private int indexAt(float x, float y) {
            if (indexAdapter == null) {
                return -1;
            }
            int count = indexAdapter.getCount();
            if (count == 0) {
                return -1;
            }
            if (bounds.contains(x, y)) {
                float itemHeight = bounds.height() / count;
                int index = (int) ((y - bounds.top) / itemHeight);
                if (index < 0) {
                    return 0;
                }
                if (index >= count) {
                    return count - 1;
                }
                return index;
            }
            return -1;
        }

        /**
         * Asks the adapter for the list position where this title's section begins and puts that
         * row at the very top, with zero offset.
         */
        private void scrollToIndex(int index) {
            if (indexAdapter == null) {
                return;
            }
            int newPosition = indexAdapter.getPositionForIndex(index);
            layoutManager.scrollToPositionWithOffset(newPosition, 0);
        }
    }

    /**
     * Contract for the column: getCount is the number of titles, not rows; getTitle is called for
     * every index from 0 to getCount - 1 and a null title just skips the bubble;
     * getPositionForIndex maps a title index to the adapter position that scrolling targets.
     */
    public static abstract class IndexAdapter<VH extends RecyclerView.ViewHolder, T> extends BaseRecyclerAdapter<VH, T> {

        public IndexAdapter(List<T> list) {
            super(list);
        }

        public abstract int getCount();

        public abstract String getTitle(int index);

        public abstract int getPositionForIndex(int index);
    }
}
