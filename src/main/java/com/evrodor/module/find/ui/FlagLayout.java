/*
 * Draws adapter labels as rounded pill cells in a grid with a fixed column count, and collapses to
 * minRows rows with an arrow cell when the items need more rows. onMeasure sizes the height from
 * the row count and expandFraction. setExpand animates that fraction from 0 to 1, and
 * onAnimationUpdate feeds each step back through requestLayout. onDraw places cells with
 * getItemRect and getCellRect and records the arrow cell in hitRect, which onTouchEvent later
 * tests so a tap there toggles expansion; other taps select an item and notify the adapter. Drags
 * past the touch slop are offered to a nested scrolling parent through a
 * NestedScrollingChildHelper, and a vertical fling is offered to it on release.
 */
package com.evrodor.module.find.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.core.view.NestedScrollingChild2;
import androidx.core.view.NestedScrollingChildHelper;
import androidx.core.view.ViewCompat;

import com.rey.material.util.ColorUtil;
import com.evrodor.yeemiao.R;

public class FlagLayout extends View implements ValueAnimator.AnimatorUpdateListener, NestedScrollingChild2 {

    /**
     * Marks that no pointer is tracked; activePointerId starts at this value.
     */
    private static final int NONE = -1;

    /**
     * Rows shown when collapsed; the arrow and collapsing only apply when this is positive and the
     * items need more rows than this.
     */
    private int minRows;
    /**
     * Target state, flipped at once by setExpand; onMeasure and onDraw read it while
     * expandFraction animates the height toward it.
     */
    private boolean expanded;
    /**
     * Cells per row; getRow and the cell geometry divide by it, so it must not be zero.
     */
    private int columns;
    private int rowHeight;
    private int itemWidth;
    private int textSize;
    private int strokeWidth;

    /**
     * Index drawn as selected; it starts at 0, so the first item shows selected until changed, and
     * any value outside 0 to count-1 highlights nothing.
     */
    private int selectedIndex;
    private int textColor;
    private int selectedTextColor;
    private int itemColor;
    private int selectedColor;
    private int rowSpacing;

    /**
     * Reused for the arrow triangle on each draw and reset before each rebuild.
     */
    private Path arrowPath;
    private int arrowWidth;
    private int arrowHeight;
    private int arrowColor;

    private Paint textPaint;
    private Paint arrowPaint;

    /**
     * Created on the first setExpand call and reused after that.
     */
    private ValueAnimator expandAnimator;

    public FlagLayout(Context context) {
        this(context, null);
    }

    public FlagLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlagLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes are read by position in the FlagLayout styleable array; a missing one falls
        // back to a dimension resource or to 2 rows and 4 columns.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.FlagLayout, 0, 0);
        try {
            minRows = a.getInt(0, 2);
            itemWidth = a.getDimensionPixelOffset(4, getResources().getDimensionPixelSize(R.dimen.hx));
            rowHeight = a.getDimensionPixelOffset(2, getResources().getDimensionPixelSize(R.dimen.el));
            textSize = a.getDimensionPixelOffset(3, getResources().getDimensionPixelSize(R.dimen.iv));
            columns = a.getInt(1, 4);
        } catch (Exception ex) {
            // Any exception while reading resets all five values to the same defaults, so none
            // keeps a value from a partial read.
            minRows = 2;
            itemWidth = getResources().getDimensionPixelSize(R.dimen.hx);
            rowHeight = getResources().getDimensionPixelSize(R.dimen.el);
            textSize = getResources().getDimensionPixelSize(R.dimen.iv);
            columns = 4;
        } finally {
            // The TypedArray is recycled whether reading succeeded or not.
            a.recycle();
        }
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokeWidth = getResources().getDimensionPixelSize(R.dimen.ii);
        textColor = getResources().getColor(R.color.e6);
        itemColor = getResources().getColor(R.color.cd);
        selectedTextColor = getResources().getColor(R.color.e0);
        // Both selected colors come from the same resource, so selected text matches the selected
        // outline.
        selectedColor = getResources().getColor(R.color.e0);
        rowSpacing = getResources().getDimensionPixelSize(R.dimen.da);

        arrowPath = new Path();
        arrowWidth = getResources().getDimensionPixelSize(R.dimen.il);
        arrowHeight = getResources().getDimensionPixelSize(R.dimen.cj);
        arrowColor = getResources().getColor(R.color.e6);
        arrowPaint = new Paint();
        arrowPaint.setColor(arrowColor);
        arrowPaint.setAntiAlias(true);
        // Rounds the triangle's corners with an 8 pixel radius.
        arrowPaint.setPathEffect(new CornerPathEffect(8f));

        // Opts in to nested scrolling so the startNestedScroll and dispatch calls in onTouchEvent
        // reach a parent.
        this.setNestedScrollingEnabled(true);

        final ViewConfiguration vc = ViewConfiguration.get(getContext());
        touchSlop = vc.getScaledTouchSlop();
        // Kept squared so onTouchEvent can compare squared distances without a square root.
        touchSlopSquare = touchSlop * touchSlop;
        minFlingVelocity = vc.getScaledMinimumFlingVelocity();
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
    }

    private FlagAdapter adapter;


    /**
     * A null adapter is ignored and the previous one stays; a new one triggers layout because the
     * height depends on its item count.
     */
    public void setFlagAdapter(FlagAdapter adapter) {
        if (adapter != null) {
            this.adapter = adapter;
            requestLayout();
        }

    }

    /**
     * Only repaints; it does not call the adapter, which the tap path in onTouchEvent does
     * separately.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
        invalidate();
    }


    /**
     * Flips the state at once, then replays the 250 ms animator so onMeasure blends between the
     * collapsed and expanded heights.
     */
    public void setExpand(boolean expand) {
        expanded = expand;
        if (expandAnimator != null) {
            expandAnimator.cancel();
        }
        if (expandAnimator == null) {
            expandAnimator = ValueAnimator.ofFloat(1);
            expandAnimator.addUpdateListener(this);
            expandAnimator.setDuration(250);
        }
        // With a single value the animator runs from 0 to 1; removeAllListeners clears Animator
        // listeners, not update listeners, so the update listener added once keeps driving
        // expandFraction.
        expandAnimator.removeAllListeners();
        expandAnimator.setFloatValues(1);
        expandAnimator.start();
    }

    public boolean isExpanded() {
        return expanded;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // AT_MOST and UNSPECIFIED both take padding plus columns times itemWidth; EXACTLY takes
        // the given size.
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int width = 0;
        switch (widthMode) {
            case MeasureSpec.AT_MOST:
            case MeasureSpec.UNSPECIFIED:
                width = getPaddingLeft() + getPaddingRight() + columns * itemWidth;
                break;
            case MeasureSpec.EXACTLY:
                width = widthSize;
                break;
        }

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int height = 0;
        switch (heightMode) {
            case MeasureSpec.AT_MOST:
            case MeasureSpec.UNSPECIFIED:
                // Example with minHeight 100 and maxHeight 200: expanding at fraction 0.25 gives
                // 125, collapsing at 0.25 gives 175, and each reaches its end height at 1. Without
                // an adapter the height stays 0.
                if (adapter != null) {

                    int maxHeight = getExpandHeight();
                    int minHeight = getMinHeight();
                    if (expanded) {
                        height = (int) (minHeight + (maxHeight - minHeight) * expandFraction);
                    } else {
                        height = (int) (maxHeight - (maxHeight - minHeight) * expandFraction);
                    }
                }
                break;
            case MeasureSpec.EXACTLY:
                height = heightSize;
                break;
        }

        // A negative height is clamped to 0.
        setMeasuredDimension(width, height < 0 ? 0 : height);
    }

    /**
     * Animated share of the height change; starting at 1 means the view is first measured at the
     * full height for its current state, with no animation.
     */
    private float expandFraction = 1;

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Each frame re-measures through requestLayout, since the view's height changes, not just
        // its drawing.
        expandFraction = (float) expandAnimator.getAnimatedValue();
        requestLayout();
    }

    /**
     * Rows for the expanded state; with the arrow shown and a full last row an extra row is added.
     * With 4 columns and minRows 2, 12 items give 3 full rows, so 4 rows and padding plus 4
     * rowHeight plus 3 rowSpacing; 10 items keep 3 rows, the arrow taking a free cell.
     */
    private int getExpandHeight() {
        int row = getRow();
        if (minRows > 0 && row > minRows && getItemCount() % columns == 0) {
            row++;
        }
        if (row > 0) {
            return getPaddingTop() + getPaddingBottom() + rowHeight * row + rowSpacing * (row - 1);
        } else {
            return 0;
        }
    }

    /**
     * Collapsed height covers min(rows, minRows) rows; with no items, or minRows not positive, it
     * is 0.
     */
    private int getMinHeight() {
        int min = Math.min(getRow(), minRows);
        if (min > 0) {
            return getPaddingTop() + getPaddingBottom() + rowHeight * min + rowSpacing * (min - 1);
        } else {
            return 0;
        }
    }

    private int getItemCount() {
        if (adapter != null) {
            return adapter.getCount();
        }

        return 0;
    }

    /**
     * Ceiling division of the item count by columns, e.g. 9 items in 4 columns give 2 + 1 = 3
     * rows; with no adapter it is 0.
     */
    public int getRow() {
        int itemCount = getItemCount();
        return itemCount / columns + (itemCount % columns == 0 ? 0 : 1);
    }

    public int getColumn() {
        return columns;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        boolean needArrow = false;

        int itemCount = getItemCount();

        int row = getRow();

        // Same arrow rule as getExpandHeight, so drawing and measuring agree on the row count.
        if (minRows > 0 && row > minRows) {
            needArrow = true;

            // When collapsed, the last visible cell is taken by the arrow.
            if (!expanded) {
                row = minRows;
                // Example with minRows 2 and 4 columns: 7 items fill the first 7 cells and the
                // arrow takes the eighth.
                itemCount = minRows * columns - 1;
            } else if (itemCount % columns == 0) {
                // A full last row leaves no free cell, so the arrow goes on a row of its own.
                row++;
            }
        }
        for (int i = 0; i < itemCount; i++) {
            RectF rect = getItemRect(i);
            // The selected branch switches textPaint to STROKE for the outline, so both branches
            // end in FILL before the text is drawn.
            if (selectedIndex == i) {
                // The fill color comes from ColorUtil with selectedColor and 0.2, then the outline
                // is drawn over it in selectedColor itself.
                textPaint.setColor(ColorUtil.getColor(selectedColor, 0.2f));
                textPaint.setStyle(Paint.Style.FILL);
                // A corner radius of half the height gives each cell semicircular ends.
                canvas.drawRoundRect(rect, rect.height() / 2, rect.height() / 2, textPaint);
                textPaint.setStyle(Paint.Style.STROKE);
                textPaint.setStrokeWidth(strokeWidth);
                textPaint.setColor(selectedColor);
                canvas.drawRoundRect(rect, rect.height() / 2, rect.height() / 2, textPaint);

                textPaint.setStyle(Paint.Style.FILL);
                textPaint.setColor(selectedTextColor);
            } else {
                textPaint.setStyle(Paint.Style.FILL);
                textPaint.setColor(itemColor);
                canvas.drawRoundRect(rect, rect.height() / 2, rect.height() / 2, textPaint);
                textPaint.setColor(textColor);
            }

            textPaint.setTextSize(textSize);
            textPaint.setTextAlign(Paint.Align.CENTER);
            Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
            // Shifts the baseline so glyphs sit centered in the cell: with ascent -30 and descent
            // 8 the offset is 11, so the baseline lies 11 pixels below centerY.
            float offset = -(fontMetrics.ascent + fontMetrics.descent) / 2;

            // A null label leaves the cell empty; longer labels are cut to their first 4 UTF-16
            // chars.
            String label = adapter.getLabel(i);
            if (label != null) {
                if(label.length()>4){
                    label = label.substring(0,4);
                }
                canvas.drawText(label, rect.centerX(), rect.centerY() + offset, textPaint);
            }


        }

        if (needArrow) {
            // In the expanded state row is the full count, plus one when the last row is full, so
            // the arrow cell is the last column of the last row, where no item is drawn.
            RectF rect = getCellRect(row - 1, columns - 1);

            // The arrow cell is filled with the unselected item color, then arrowPaint switches to
            // arrowColor for the triangle.
            arrowPaint.setStyle(Paint.Style.FILL);
            arrowPaint.setColor(itemColor);
            canvas.drawRoundRect(rect, rect.height() / 2, rect.height() / 2, arrowPaint);

            // Collapsed draws the wide edge on top with the apex below, pointing down; expanded
            // mirrors it to point up. The shifts halve arrowWidth and arrowHeight.
            if (!expanded) {
                arrowPath.reset();
                arrowPath.moveTo(rect.centerX() - (arrowWidth >> 1), rect.centerY() - (arrowHeight >> 1));
                arrowPath.lineTo(rect.centerX() + (arrowWidth >> 1), rect.centerY() - (arrowHeight >> 1));
                arrowPath.lineTo(rect.centerX(), rect.centerY() + (arrowHeight >> 1));
                arrowPath.close();
            } else {
                arrowPath.reset();
                arrowPath.moveTo(rect.centerX() - (arrowWidth >> 1), rect.centerY() + (arrowHeight >> 1));
                arrowPath.lineTo(rect.centerX() + (arrowWidth >> 1), rect.centerY() + (arrowHeight >> 1));
                arrowPath.lineTo(rect.centerX(), rect.centerY() - (arrowHeight >> 1));
                arrowPath.close();
            }
            // Records the arrow cell so onTouchEvent can treat a tap inside it as a toggle; this
            // is the only place hitRect is written.
            hitRect.set(rect);
            arrowPaint.setColor(arrowColor);
            canvas.drawPath(arrowPath, arrowPaint);
        }

    }

    /**
     * Shared result of getItemRect and getCellRect; each call overwrites it, so a caller must
     * finish with one rect before asking for the next.
     */
    private RectF tempRect = new RectF();

    /**
     * Free width is split over the columns-1 gaps by integer division. Width 400, padding 20 each
     * side, itemWidth 80 and 4 columns give (400-40-320)/3 = 13, so item 5 (row 1, column 1)
     * starts at 20+80+13 = 113.
     */
    private RectF getItemRect(int index) {
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int viewWidth = getMeasuredWidth();

        int spaceH = columns > 1 ? (viewWidth - paddingLeft - paddingRight - itemWidth * columns) / (columns - 1) : 0;

        int col = index % columns;
        int row = index / columns;
        int left = paddingLeft + col * itemWidth + col * spaceH;
        int right = left + itemWidth;
        int top = paddingTop + row * rowHeight + row * rowSpacing;
        int bottom = top + rowHeight;

        tempRect.set(left, top, right, bottom);
        return tempRect;
    }

    /**
     * Same geometry as getItemRect but addressed by row and column, so the arrow can sit in a row
     * no item reaches, such as the extra row added for a full last row.
     */
    private RectF getCellRect(int row, int col) {
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int viewWidth = getMeasuredWidth();

        int spaceH = columns > 1 ? (viewWidth - paddingLeft - paddingRight - itemWidth * columns) / (columns - 1) : 0;

        int left = paddingLeft + col * itemWidth + col * spaceH;
        int right = left + itemWidth;
        int top = paddingTop + row * rowHeight + row * rowSpacing;
        int bottom = top + rowHeight;

        tempRect.set(left, top, right, bottom);
        return tempRect;
    }


    /**
     * getCount sets the rows and height, getLabel gives each cell's text, and onItemSelected is
     * called after a tap has selected that index.
     */
    public interface FlagAdapter {
        int getCount();

        String getLabel(int index);

        void onItemSelected(int position);

    }


    /**
     * Passed to dispatchNestedPreScroll in the consumed and offsetInWindow positions respectively.
     */
    private int scrollOffset[] = new int[2];
    private int consumed[] = new int[2];
    private int lastTouchX;
    private int lastTouchY;
    private int touchSlop;
    private int touchSlopSquare;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private final int[] nestedOffset = new int[2];
    /**
     * Pointer whose motion drives the drag; set on down and on each extra pointer down.
     */
    private int activePointerId = NONE;
    /**
     * Only vertical nested scrolling and flings are enabled; horizontal velocity is reported as 0.
     */
    private boolean allowHorizontal = false;
    private boolean allowVertical = true;
    /**
     * True from down until the finger moves beyond the touch slop; only then can the release count
     * as a tap.
     */
    private boolean isClick;
    private RectF hitRect = new RectF();

    /**
     * When the tracked pointer lifts, the drag moves to the other of the first two pointers, e.g.
     * lifting index 0 hands over to index 1, and the last point resets to it so the next move has
     * no jump.
     */
    private void onPointerUp(MotionEvent e) {
        final int actionIndex = e.getActionIndex();
        if (e.getPointerId(actionIndex) == activePointerId) {
            // Pick a new pointer to pick up the slack.
            final int newIndex = actionIndex == 0 ? 1 : 0;
            activePointerId = e.getPointerId(newIndex);
            lastTouchX = (int) (e.getX(newIndex) + 0.5f);
            lastTouchY = (int) (e.getY(newIndex) + 0.5f);
        }
    }

    private VelocityTracker velocityTracker;

    @Override
    public boolean onTouchEvent(MotionEvent e) {

        // Obtained once and reused across gestures; resetTouch only clears it.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }

        boolean eventAddedToVelocityTracker = false;
        // A copy is tracked so shifting it by nestedOffset leaves the original event untouched;
        // the copy is recycled at the end.
        final MotionEvent vtev = MotionEvent.obtain(e);
        final int action = e.getActionMasked();
        final int actionIndex = e.getActionIndex();


        // A new gesture starts with no accumulated parent scroll offset.
        if (action == MotionEvent.ACTION_DOWN) {
            nestedOffset[0] = nestedOffset[1] = 0;
        }
        vtev.offsetLocation(nestedOffset[0], nestedOffset[1]);

        switch (action) {
            case MotionEvent.ACTION_DOWN: {

                activePointerId = e.getPointerId(0);
                lastTouchX = (int) (e.getX() + 0.5f);
                lastTouchY = (int) (e.getY() + 0.5f);

                int nestedScrollAxis = ViewCompat.SCROLL_AXIS_NONE;
                nestedScrollAxis |= allowHorizontal ? ViewCompat.SCROLL_AXIS_HORIZONTAL : 0;
                nestedScrollAxis |= allowVertical ? ViewCompat.SCROLL_AXIS_VERTICAL : 0;
                // Offers the gesture to a nested scrolling parent on the enabled axes, which by
                // default is vertical only.
                startNestedScroll(nestedScrollAxis, ViewCompat.TYPE_TOUCH);
                isClick = true;
            }
            break;

            case MotionEvent.ACTION_POINTER_DOWN: {

                // A newly added pointer takes over the drag from its own position.
                activePointerId = e.getPointerId(actionIndex);
                lastTouchX = (int) (e.getX(actionIndex) + 0.5f);
                lastTouchY = (int) (e.getY(actionIndex) + 0.5f);
            }
            break;
            case MotionEvent.ACTION_MOVE: {

                final int index = e.findPointerIndex(activePointerId);
                // Returns false when the tracked pointer is absent from this event.
                if (index < 0) {
                    return false;
                }
                final int x = (int) (e.getX(index) + 0.5f);
                final int y = (int) (e.getY(index) + 0.5f);
                int dx = lastTouchX - x;
                int dy = lastTouchY - y;

                // Measured from the last down point until the slop is passed, since lastTouchX and
                // lastTouchY are only updated on move after that.
                if (dx * dx + dy * dy > touchSlopSquare) {
                    // With touchSlop 8 (square 64), a move of 5 and 6 gives 61 and stays a tap,
                    // while 6 and 6 gives 72 and ends it for the rest of the gesture.
                    isClick = false;
                }
                if (!isClick) {
                    lastTouchX = x;
                    lastTouchY = y;
                    // dx and dy are the previous minus the current position, so a finger moving up
                    // gives a positive dy.
                    if (dispatchNestedPreScroll(dx, dy, scrollOffset, consumed, ViewCompat.TYPE_TOUCH)) {
                        vtev.offsetLocation(consumed[0], consumed[1]);
                        nestedOffset[0] += consumed[0];
                        nestedOffset[1] += consumed[1];
                        // consumed holds how far the parent's scroll moved this view in the
                        // window, so the finger's last point is moved with it.
                        lastTouchX -= consumed[0];
                        lastTouchY -= consumed[1];
                    }
                }
            }
            break;
            case MotionEvent.ACTION_POINTER_UP: {
                onPointerUp(e);
            }
            break;
            case MotionEvent.ACTION_UP: {
                // Added before computing velocity so the release point counts; the flag stops it
                // being added a second time below.
                velocityTracker.addMovement(vtev);
                eventAddedToVelocityTracker = true;
                // Velocity in pixels per second, capped at maxFlingVelocity, then negated so its
                // sign matches dx and dy.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                float xVelocity = allowHorizontal ? -velocityTracker.getXVelocity(activePointerId) : 0;
                float yVelocity = allowVertical ? -velocityTracker.getYVelocity(activePointerId) : 0;

                if (isClick) {
                    // The arrow check comes first, so a tap on the arrow cell toggles even where
                    // an item rect overlaps it.
                    if(hitRect.contains(e.getX(),e.getY())){
                        setExpand(!expanded);
                    }else{
                        int itemCount = getItemCount();
                        // Items are tested in index order and the first hit wins; it is selected,
                        // repainted and reported to the adapter.
                        for (int i = 0; i < itemCount; i++) {
                            RectF rectF = getItemRect(i);
                            if(rectF.contains(e.getX(),e.getY())){
                                setSelectedIndex(i);
                                if(adapter!=null){
                                    adapter.onItemSelected(i);
                                }
                                break;
                            }
                        }
                    }
                }


                // Only a nonzero vertical velocity flings. The parent may take it whole in
                // dispatchNestedPreFling; otherwise the fling is reported with consumed set when
                // any axis is enabled, and a non-touch nested scroll is started.
                if (yVelocity != 0) {
                    if (!dispatchNestedPreFling(xVelocity, yVelocity)) {
                        final boolean canScroll = allowHorizontal || allowVertical;
                        dispatchNestedFling(xVelocity, yVelocity, canScroll);

                        if (canScroll) {
                            int nextScrollAxis = ViewCompat.SCROLL_AXIS_NONE;
                            nextScrollAxis |= allowHorizontal ? ViewCompat.SCROLL_AXIS_HORIZONTAL : 0;
                            nextScrollAxis |= allowVertical ? ViewCompat.SCROLL_AXIS_VERTICAL : 0;
                            startNestedScroll(nextScrollAxis, ViewCompat.TYPE_NON_TOUCH);
                        }
                    }
                }
                // Ends the touch-type nested scroll and clears the tracker for the next down.
                resetTouch();
            }
            break;

            case MotionEvent.ACTION_CANCEL: {
                cancelTouch();
            }
            break;
        }
        if (!eventAddedToVelocityTracker) {
            velocityTracker.addMovement(vtev);
        }
        vtev.recycle();

        // Claims every event reaching here, so this view keeps receiving the gesture through to
        // the release.
        return true;
    }

    private void resetTouch() {
        if (velocityTracker != null) {
            velocityTracker.clear();
        }
        stopNestedScroll(ViewCompat.TYPE_TOUCH);
    }

    /**
     * Cancel gets the same cleanup as a release, without a tap or fling.
     */
    private void cancelTouch() {
        resetTouch();
    }


    private NestedScrollingChildHelper childHelper;

    /**
     * Each NestedScrollingChild2 method forwards to the shared helper; variants taking a type keep
     * touch and non-touch scrolls apart.
     */
    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        getScrollingChildHelper().setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return getScrollingChildHelper().isNestedScrollingEnabled();
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return getScrollingChildHelper().startNestedScroll(axes);
    }

    @Override
    public boolean startNestedScroll(int axes, int type) {
        return getScrollingChildHelper().startNestedScroll(axes, type);
    }

    @Override
    public void stopNestedScroll() {
        getScrollingChildHelper().stopNestedScroll();
    }

    @Override
    public void stopNestedScroll(int type) {
        getScrollingChildHelper().stopNestedScroll(type);
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return getScrollingChildHelper().hasNestedScrollingParent();
    }

    @Override
    public boolean hasNestedScrollingParent(int type) {
        return getScrollingChildHelper().hasNestedScrollingParent(type);
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return getScrollingChildHelper().dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow, int type) {
        return getScrollingChildHelper().dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow, type);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return getScrollingChildHelper().dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow, int type) {
        return getScrollingChildHelper().dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow, type);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return getScrollingChildHelper().dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return getScrollingChildHelper().dispatchNestedPreFling(velocityX, velocityY);
    }

    /**
     * Created on first use and enabled at creation, so any forwarding method works whenever it is
     * first called, including from the constructor.
     */
    private NestedScrollingChildHelper getScrollingChildHelper() {
        if (childHelper == null) {
            childHelper = new NestedScrollingChildHelper(this);
            childHelper.setNestedScrollingEnabled(true);
        }
        return childHelper;
    }
}
