/*
 * Draws a grid of cells, each with a time line and a label line from a TimeTabelAdapter, and lets
 * the user pick one cell with a tap. onMeasure sizes the view from text metrics and the row count.
 * onSizeChanged and notifyDataSetChanged turn the final size into a cell width and height, which
 * onDraw uses to paint a selection circle and then each cell's text. A tap goes through
 * setSelectIndex, which can run a short animation driven by a Runnable posted to the view's
 * handler every 16 ms. Position i sits in column i % mMaxCol and row i / mMaxCol.
 */
package com.evrodor.yeemiao.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.rey.material.util.ThemeUtil;
import com.rey.material.util.TypefaceUtil;
import com.evrodor.yeemiao.R;

/**
 * Colors, text sizes, font and grid shape come from the SimpleTimeTable styleable in init, and the
 * adapter set through setAdapter supplies the cell contents.
 */
public class SimpleTimeTable extends View {

    private Paint mPaint;
    private int mTimeSize;
    private int mTimeColor;
    private int mLabelSize;
    private int mLabelColor;

    private int mHighlightColor;
    private int mDisableColor;
    private int mSelectionColor;
    private int mDayPadding;

    /**
     * Cells per row, and the divisor for every conversion between an index and its column or row.
     */
    private int mMaxCol;
    /**
     * Fixed row count, or -1 to derive the rows from the adapter count in autoCalRow.
     */
    private int mMaxRow;
    private Typeface mTypeface;
    /**
     * mDayBaseWidth and mDayBaseHeight hold the room one cell's text needs, from measureBaseSize,
     * while mDayWidth and mDayHeight below hold the cell size actually laid out.
     */
    private float mDayBaseWidth;
    private float mDayBaseHeight;
    /**
     * Set by calDayWidthAndHeight; drawing and hit testing both place cells with these.
     */
    private float mDayWidth;
    private float mDayHeight;
    private float mTimeBaseHeight;
    private float mLabelBaseHeight;
    private float mSelectionRadius;
    private int mMonthRealWidth;
    private int mMonthRealHeight;

    /**
     * Animation fraction from 0 to 1, read by drawSelection only while mRunning is true.
     */
    protected float mAnimProgress;
    protected boolean mRunning;
    /**
     * -1 means nothing is selected; mPreviousSelectedIndex keeps the old value so its circle can
     * shrink while the new one grows.
     */
    protected int mSelectedIndex = -1;
    protected int mPreviousSelectedIndex = -1;
    protected long mStartTime;
    protected Handler mHandler = new Handler();
    /**
     * Animation length in milliseconds.
     */
    private float mAnimDuration = 300;
    private DecelerateInterpolator mInInterpolator;
    private DecelerateInterpolator mOutInterpolator;
    private int mPaddingLeft;
    private int mPaddingRight;
    private int mPaddingTop;
    private int mPaddingBottom;
    /**
     * Cell hit on ACTION_DOWN, compared with the cell under ACTION_UP to recognise a tap; -1 when
     * there is none.
     */
    private int mTouchedIndex;

    public TimeTabelAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(TimeTabelAdapter adapter) {
        this.adapter = adapter;
        // The row count follows the adapter, so the wanted height and the cell height change too.
        requestLayout();
        notifyDataSetChanged();
    }

    private TimeTabelAdapter adapter;


    public SimpleTimeTable(Context context) {
        this(context, null);
    }

    public SimpleTimeTable(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleTimeTable(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    /**
     * Attributes are read by styleable index. The defaults are 12sp time and label text, black
     * time, label and selection colors, a white highlight, 7 columns and -1 rows. The TypedArray
     * is recycled once every value has been read.
     */
    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        setWillNotDraw(false);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SimpleTimeTable);
        mTimeSize = a.getDimensionPixelSize(1, ThemeUtil.spToPx(getContext(), 12));
        mTimeColor = a.getColor(0, Color.BLACK);
        mLabelSize = a.getDimensionPixelSize(2, ThemeUtil.spToPx(getContext(), 12));
        mLabelColor = a.getColor(3, Color.BLACK);
        mHighlightColor = a.getColor(6, Color.WHITE);
        mDisableColor = a.getColor(4, 0xFF767676);
        mSelectionColor = a.getColor(5, Color.BLACK);
        mMaxCol = a.getInt(8, 7);
        mMaxRow = a.getInt(9, -1);
        mInInterpolator = new DecelerateInterpolator();
        mOutInterpolator = new DecelerateInterpolator();
        String fontFamily = a.getString(7);
        int textStyle = a.getInteger(10, 0);
        mTypeface = TypefaceUtil.load(context, fontFamily, textStyle);
        a.recycle();
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // The 5dp padding is used both when measuring a cell and when placing its text vertically.
        mDayPadding = ThemeUtil.dpToPx(context, 5);
    }


    /**
     * The wanted width is mMaxCol square cells plus horizontal padding. The wanted height is the
     * rows of square cells, plus one more mDayBaseHeight, twice mDayPadding and the vertical
     * padding. AT_MOST caps each value at the parent's size, EXACTLY replaces it, and UNSPECIFIED
     * keeps it.
     */
    private void measureMonthView(int widthMeasureSpec, int heightMeasureSpec) {

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        measureBaseSize();

        // Taking the larger base dimension makes each measured cell square: with a base width of
        // 40 and a base height of 30, baseSize is 40, and 7 columns ask for 280 px plus padding.
        int baseSize = Math.round(Math.max(mDayBaseWidth, mDayBaseHeight));
        int widthRealSize = baseSize * mMaxCol + getPaddingLeft() + getPaddingRight();
        int heightRealSize = Math.round(autoCalRow() * baseSize + mDayBaseHeight + mDayPadding * 2 + getPaddingTop() + getPaddingBottom());
        switch (widthMode) {
            case MeasureSpec.AT_MOST:
                widthRealSize = Math.min(widthRealSize, widthSize);
                break;
            case MeasureSpec.EXACTLY:
                widthRealSize = widthSize;
                break;
            default:
                break;

        }
        switch (heightMode) {
            case MeasureSpec.AT_MOST:
                heightRealSize = Math.min(heightRealSize, heightSize);
                break;
            case MeasureSpec.EXACTLY:
                heightRealSize = heightSize;
                break;
            default:
                break;
        }

        mMonthRealWidth = widthRealSize;
        mMonthRealHeight = heightRealSize;

    }

    /**
     * With mMaxRow at -1 the rows are the adapter count divided by mMaxCol, rounded up, so 10
     * items in 7 columns give 1 + 1 = 2 rows. A null or empty adapter still counts as one row, and
     * any other mMaxRow is returned as set.
     */
    private int autoCalRow() {
        if (mMaxRow == -1) {
            int row = 1;
            if (adapter != null && adapter.getCount() > 0) {

                row = adapter.getCount() / mMaxCol;
                if (adapter.getCount() % mMaxCol > 0) {
                    row = row + 1;
                }
            }
            return row;
        }

        return mMaxRow;
    }


    /**
     * Splits the content area evenly into cells. Both divisions are done in integers, so a 1000 px
     * content width over 7 columns gives 142 px per cell. The selection radius is the combined
     * height of the time and label text.
     */
    private void calDayWidthAndHeight(int width, int height) {
        mDayWidth = (width - getPaddingLeft() - getPaddingRight()) / mMaxCol;
        mDayHeight = (height - getPaddingTop() - getPaddingBottom()) / autoCalRow();
        mSelectionRadius = mDayBaseHeight;
    }

    /**
     * Only reports the size; the cell size is worked out in onSizeChanged once the final size is
     * known.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureMonthView(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(mMonthRealWidth, mMonthRealHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        calDayWidthAndHeight(w, h);
    }

    /**
     * Measures the two-character sample at the time size and at the label size with the same
     * typeface. The base width is the wider sample plus mDayPadding on both sides. The base height
     * is the sum of the two text heights, which also serves as the selection radius and in
     * vertical centring.
     */
    private void measureBaseSize() {
        mPaint.setTextSize(mTimeSize);
        mPaint.setTypeface(mTypeface);
        float nw = mPaint.measureText("88", 0, 2);
        Rect nb = new Rect();
        mPaint.getTextBounds("88", 0, 2, nb);
        mTimeBaseHeight = nb.height();

        mPaint.setTextSize(mLabelSize);
        float tw = mPaint.measureText("88", 0, 2);
        Rect tb = new Rect();
        mPaint.getTextBounds("88", 0, 2, tb);
        mLabelBaseHeight = tb.height();
        mDayBaseWidth = Math.max(nw, tw) + mDayPadding * 2;
        mDayBaseHeight = mTimeBaseHeight + mLabelBaseHeight;

    }

    /**
     * The circle is drawn first so the cell text paints over it.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        drawSelection(canvas);
        drawDayLabel(canvas);
    }

    /**
     * While an animation runs, the new selection's circle grows from 0 to mSelectionRadius and the
     * previous one shrinks from mSelectionRadius to 0, both along decelerating curves. When idle,
     * only the current selection is drawn, at full size. Each circle is centred in its cell, so
     * index 9 with 7 columns is column 2, row 1.
     */
    public void drawSelection(Canvas canvas) {
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        float drawX;
        float drawY;
        float paddingLeft = getPaddingLeft();

        float paddingTop = getPaddingTop();
        if (mSelectedIndex >= 0) {
            // The cell position uses the row width of mMaxCol here and in drawDayLabel and
            // getTouchedDay.
            int c = mSelectedIndex % mMaxCol;
            int r = mSelectedIndex / mMaxCol;
            drawX = paddingLeft + mDayWidth * (0.5f + c);
            drawY = paddingTop + mDayHeight * (0.5f + r);
            float radius;
            if (mRunning) {
                radius = mSelectionRadius * mInInterpolator.getInterpolation(mAnimProgress);
            } else {
                radius = mSelectionRadius;
            }

            mPaint.setColor(mSelectionColor);
            canvas.drawCircle(drawX, drawY, radius, mPaint);
        }

        // A previous index of -1 means there was no earlier selection to shrink.
        if (mRunning && mPreviousSelectedIndex >= 0) {
            int c = mPreviousSelectedIndex % mMaxCol;
            int r = mPreviousSelectedIndex / mMaxCol;
            drawX = paddingLeft + mDayWidth * (0.5f + c);
            drawY = paddingTop + mDayHeight * (0.5f + r);

            float radius = mSelectionRadius * (1.0f - mOutInterpolator.getInterpolation(mAnimProgress));

            mPaint.setColor(mSelectionColor);
            canvas.drawCircle(drawX, drawY, radius, mPaint);
        }
    }


    /**
     * Writes each position's time and label centred horizontally in its cell, stepping across the
     * columns and wrapping to the next row after mMaxCol cells. Null text is drawn as an empty
     * string. The selected cell uses the highlight color so its text stands out on the circle.
     * Other cells use the disable color when the adapter marks them disabled, and their normal
     * color otherwise.
     */
    public void drawDayLabel(Canvas canvas) {
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }

        int c = 0;
        int r = 0;
        float dayBottomPadding;
        //i代表第i天
        float paddingLeft = getPaddingLeft();
        float paddingTop = getPaddingTop();

        for (int i = 0; i < adapter.getCount(); i++) {
            float x;
            float y;
            {
                x = paddingLeft + mDayWidth * (0.5f + c);
                // Places the top of a block of mDayBaseHeight plus mDayPadding so the block is
                // centred vertically in the cell; adding the time height next moves y to the time
                // baseline.
                y = paddingTop + mDayHeight * r + (mDayHeight - (mDayBaseHeight + mDayPadding)) / 2.0f;

                String time = adapter.getTime(i);

                if (time == null) {
                    time = "";
                }
                y += mTimeBaseHeight;

                mPaint.setTextSize(mTimeSize);
                mPaint.setTypeface(mTypeface);
                if (i == mSelectedIndex) {
                    mPaint.setColor(mHighlightColor);
                } else {
                    if (!adapter.isEnable(i)) {
                        mPaint.setColor(mDisableColor);
                    } else {
                        mPaint.setColor(mTimeColor);
                    }
                }
                canvas.drawText(time, x, y, mPaint);


                String label = adapter.getLabel(i);
                if (label == null) {
                    label = "";
                }
                // The label baseline sits a further time-text height plus half of mDayPadding
                // below the time baseline.
                dayBottomPadding = mDayPadding / 2;
                y += mTimeBaseHeight + dayBottomPadding;
                mPaint.setTextSize(mLabelSize);
                mPaint.setTypeface(mTypeface);
                if (i == mSelectedIndex) {
                    mPaint.setColor(mHighlightColor);
                } else {
                    if (!adapter.isEnable(i)) {
                        mPaint.setColor(mDisableColor);
                    } else {
                        mPaint.setColor(mLabelColor);
                    }
                }
                canvas.drawText(label, x, y, mPaint);

            }


            c++;
            if (c == mMaxCol) {
                c = 0;
                r++;
            }
        }
    }

    /**
     * Does nothing if i is already selected. Otherwise the old index is kept for the shrinking
     * circle. With animate set, the change runs through startAnimation, whose end also reports it
     * to the adapter. Without it, the view only redraws and the adapter is not told.
     */
    public void setSelectIndex(int i, boolean animate) {
        if (mSelectedIndex != i) {
            mPreviousSelectedIndex = mSelectedIndex;
            mSelectedIndex = i;
            if (animate) {
                startAnimation();
            } else {
                invalidate();
            }
        }
    }

    /**
     * Maps a point to a cell index, or -1 when the point is in the padding, past the last position
     * or on a disabled cell. For example, with no padding, cells 100 px wide and 80 px high and 7
     * columns, a touch at (250, 90) gives column 2, row 1 and index 9.
     */
    private int getTouchedDay(float x, float y) {

        float paddingL = getPaddingLeft();
        float paddingTop = getPaddingTop();
        if (x < paddingL ||
                x > (getWidth() - getPaddingRight()) ||
                y < paddingTop ||
                y > (getHeight() - getPaddingBottom())) {
            return -1;
        }

        int c = (int) Math.floor((x - getPaddingLeft()) / mDayWidth);
        int r = (int) Math.floor((y - paddingTop) / mDayHeight);
        int max = adapter == null ? 0 : (adapter.getCount() - 1);
        int index = r * mMaxCol + c;
        if (index < 0 || index > max || (adapter != null && !adapter.isEnable(index))) {//最大最小
            return -1;
        }
        return index;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // ACTION_DOWN claims the gesture only when it lands on a selectable cell; returning false
        // there means the view receives no later events of that gesture. A tap counts only when
        // ACTION_UP lands on the same cell as the down.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mTouchedIndex = getTouchedDay(event.getX(), event.getY());
                return mTouchedIndex >= 0;
            case MotionEvent.ACTION_UP:
                int touchedIndex = getTouchedDay(event.getX(), event.getY());
                if (touchedIndex == mTouchedIndex) {
                    if (mSelectedIndex != mTouchedIndex) {

                        setSelectIndex(mTouchedIndex, true);

                    } else {
                        // Tapping the cell that is already selected reports it straight away,
                        // except while an animation runs, since stopAnimation will report it.
                        if (adapter != null && !mRunning) {
                            adapter.selected(mSelectedIndex);
                        }
                    }
                }
                mTouchedIndex = -1;
                return true;
            case MotionEvent.ACTION_CANCEL:
                mTouchedIndex = -1;
                break;
            default:
                break;
        }

        return false;
    }

    private void resetAnimation() {
        mStartTime = SystemClock.uptimeMillis();
        mAnimProgress = 0;
    }

    /**
     * Runs only while the view is attached. Detached, getHandler returns null, so the view just
     * redraws in its final state, mRunning stays false and the adapter is not told.
     */
    private void startAnimation() {
        if (getHandler() != null) {
            resetAnimation();
            mRunning = true;
            getHandler().postAtTime(mUpdater, SystemClock.uptimeMillis() + 16);
        }

        invalidate();
    }

    /**
     * Ends at full progress, reports the new selection to the adapter, and removes any pending
     * update.
     */
    private void stopAnimation() {
        mRunning = false;
        mAnimProgress = 1.0f;
        if (adapter != null) {
            adapter.selected(mSelectedIndex);
        }
        if (getHandler() != null)
            getHandler().removeCallbacks(mUpdater);
        invalidate();
    }

    /**
     * Progress is the elapsed time over mAnimDuration, capped at 1, so 150 ms into a 300 ms
     * animation gives 0.5. Reaching 1 stops the animation. Otherwise the next frame is posted 16
     * ms later, and a missing handler also stops it.
     */
    private void update() {
        long currentTime = SystemClock.uptimeMillis();
        mAnimProgress = Math.min(1.0f, (float) (currentTime - mStartTime) / mAnimDuration);
        if (mAnimProgress == 1.0f)
            stopAnimation();

        if (mRunning) {
            if (getHandler() != null)
                getHandler().postAtTime(mUpdater, SystemClock.uptimeMillis() + 16);
            else
                stopAnimation();
        }

        invalidate();
    }

    private final Runnable mUpdater = new Runnable() {

        @Override
        public void run() {
            update();
        }
    };


    /**
     * Recomputes the cell size from the current width and measured height, then redraws. It does
     * not measure again, so a new row count also needs requestLayout, as setAdapter does.
     */
    public void notifyDataSetChanged() {
        calDayWidthAndHeight(getWidth(), getMeasuredHeight());
        invalidate();
    }

    /**
     * Supplies cell contents by position, from 0 to getCount() - 1. selected receives the chosen
     * position once a selection settles, and does nothing unless overridden.
     */
    public static abstract class TimeTabelAdapter {
        public abstract String getTime(int position);

        public abstract String getLabel(int position);

        public abstract boolean isEnable(int position);

        public abstract int getCount();

        public void selected(int postion) {
        }
    }

}
