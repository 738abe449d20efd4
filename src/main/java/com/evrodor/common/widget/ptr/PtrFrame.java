/*
 * Lays out a header directly above one content view, both shifted down by the pull offset kept in
 * a PullIndicator. dispatchTouchEvent turns vertical drags into movePos calls, which move both
 * views and report each change to the chained PullHandlers. Releasing calls onRelease, which may
 * start a refresh and then animates the offset back with a Scroller stepped by scrollStep. The
 * status runs INIT, then PREPARE on leaving the start, LOADING once a refresh starts, COMPLETE
 * after refreshComplete, and back to INIT only when the offset reaches the start again.
 */
package com.evrodor.common.widget.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Pull-to-refresh frame: a header above one content view. Pulling the content down (when the
 * PtrCheckHandler allows it) moves both; releasing past the refresh offset starts a refresh that
 * lasts until refreshComplete().
 */
public class PtrFrame extends ViewGroup {

    public static final byte PTR_STATUS_INIT = 1;
    public static final byte PTR_STATUS_PREPARE = 2;
    public static final byte PTR_STATUS_LOADING = 3;
    public static final byte PTR_STATUS_COMPLETE = 4;

    /**
     * The only transitions made are INIT to PREPARE (movePos or autoRefresh), PREPARE to LOADING
     * (startRefresh), LOADING to COMPLETE (refreshComplete), and PREPARE or COMPLETE to INIT
     * (tryToReset).
     */
    private byte status = PTR_STATUS_INIT;
    private View headerView;
    private View contentView;
    private PtrCheckHandler ptrHandler;
    private ListenerChain pullHandlers = ListenerChain.create();
    private final PullIndicator indicator = new PullIndicator();
    private final Scroller scroller;
    private final int touchSlop;
    /**
     * Scroller durations in milliseconds. durationToClose is used to park the header while loading
     * and for autoRefresh; durationToCloseHeader is used to return to the start.
     */
    private int durationToClose = 200;
    private int durationToCloseHeader = 1000;
    /**
     * When true, a release during loading leaves the header fully shown instead of hiding it.
     */
    private boolean keepHeaderWhenRefresh = true;
    private float downX;
    private float downY;
    /**
     * True once this frame has taken the current gesture away from its children.
     */
    private boolean dragging;

    private final Runnable scrollStep = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                // Moves by the difference between the scroller and the indicator, so handlers see
                // every step. For example, scroller at 80 with the indicator at 95 gives
                // movePos(-15).
                movePos(scroller.getCurrY() - indicator.getCurrentPosY());
                // Reposts itself each animation frame until the scroller reports it is done.
                postOnAnimation(this);
            } else {
                onScrollFinished();
            }
        }
    };

    public PtrFrame(Context context) {
        this(context, null);
    }

    public PtrFrame(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PtrFrame(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        int count = getChildCount();
        // With PtrClassicFrameLayout the header is child 0, added in the constructor, and the
        // inflated view becomes the content at index 1.
        if (count >= 2) {
            if (headerView == null) {
                headerView = getChildAt(0);
            }
            if (contentView == null) {
                contentView = getChildAt(1);
            }
        } else if (count == 1) {
            // A lone child is the content; the header must then come from setHeaderView.
            contentView = getChildAt(0);
        }
        if (headerView != null) {
            // Keeps the header drawn above the content where the two overlap.
            headerView.bringToFront();
        }
    }

    public void setPtrHandler(PtrCheckHandler ptrHandler) {
        this.ptrHandler = ptrHandler;
    }

    public void addPtrUIHandler(PullHandler handler) {
        ListenerChain.add(pullHandlers, handler);
    }

    public void removePtrUIHandler(PullHandler handler) {
        pullHandlers = ListenerChain.remove(pullHandlers, handler);
    }

    public void setHeaderView(View header) {
        if (headerView != null && header != null && headerView != header) {
            removeView(headerView);
        }
        LayoutParams lp = header.getLayoutParams();
        if (lp == null) {
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, natural height.
            header.setLayoutParams(new PtrLayoutParams(-1, -2));
        }
        headerView = header;
        addView(header);
    }

    public View getHeaderView() {
        return headerView;
    }

    public View getContentView() {
        return contentView;
    }

    public void setKeepHeaderWhenRefresh(boolean keep) {
        keepHeaderWhenRefresh = keep;
    }

    public void setDurationToClose(int duration) {
        durationToClose = duration;
    }

    public void setDurationToCloseHeader(int duration) {
        durationToCloseHeader = duration;
    }

    public void setRatioOfHeaderHeightToRefresh(float ratio) {
        indicator.setRatioOfHeaderHeightToRefresh(ratio);
    }

    public void setResistance(float resistance) {
        indicator.setResistance(resistance);
    }

    public boolean isRefreshing() {
        return status == PTR_STATUS_LOADING;
    }

    public byte getStatus() {
        return status;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (headerView != null) {
            measureChildWithMargins(headerView, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) headerView.getLayoutParams();
            // The header height includes its vertical margins and is the base for
            // getOffsetToRefresh().
            indicator.setHeaderHeight(headerView.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
        }
        if (contentView != null) {
            MarginLayoutParams lp = (MarginLayoutParams) contentView.getLayoutParams();
            int childWidth = getChildMeasureSpec(widthMeasureSpec,
                    getPaddingLeft() + getPaddingRight() + lp.leftMargin + lp.rightMargin, lp.width);
            int childHeight = getChildMeasureSpec(heightMeasureSpec,
                    getPaddingTop() + getPaddingBottom() + lp.topMargin, lp.height);
            contentView.measure(childWidth, childHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Positions are derived from the current offset, so a relayout in mid-pull keeps both
        // views where movePos put them. At offset 0 the header ends exactly at the content's top,
        // hidden above it; at offset equal to the header height it is fully shown.
        int offset = indicator.getCurrentPosY();
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        if (headerView != null) {
            MarginLayoutParams lp = (MarginLayoutParams) headerView.getLayoutParams();
            int left = paddingLeft + lp.leftMargin;
            int top = paddingTop + lp.topMargin + offset - indicator.getHeaderHeight();
            headerView.layout(left, top, left + headerView.getMeasuredWidth(), top + headerView.getMeasuredHeight());
        }
        if (contentView != null) {
            MarginLayoutParams lp = (MarginLayoutParams) contentView.getLayoutParams();
            int left = paddingLeft + lp.leftMargin;
            int top = paddingTop + lp.topMargin + offset;
            contentView.layout(left, top, left + contentView.getMeasuredWidth(), top + contentView.getMeasuredHeight());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        // When disabled or missing a view, the frame behaves as a plain ViewGroup.
        if (!isEnabled() || contentView == null || headerView == null) {
            return super.dispatchTouchEvent(e);
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops any running scroll animation, leaving the header where it
                // stopped.
                removeCallbacks(scrollStep);
                scroller.forceFinished(true);
                downX = e.getX();
                downY = e.getY();
                dragging = false;
                indicator.onPressDown(e.getX(), e.getY());
                super.dispatchTouchEvent(e);
                // Returns true always, so the frame receives the rest of the gesture even when no
                // child takes the down.
                return true;
            case MotionEvent.ACTION_MOVE: {
                indicator.onMove(e.getX(), e.getY());
                // The per-event finger delta, already divided by the resistance.
                float offsetY = indicator.getOffsetY();
                if (!dragging) {
                    float dy = e.getY() - downY;
                    // Until vertical travel from the down point reaches the touch slop and exceeds
                    // horizontal travel, children keep the event. The slop distance itself is
                    // never added to the offset.
                    if (Math.abs(dy) < touchSlop || Math.abs(e.getX() - downX) > Math.abs(dy)) {
                        return super.dispatchTouchEvent(e);
                    }
                }
                boolean moveDown = offsetY > 0;
                boolean canMoveUp = indicator.hasLeftStartPosition();
                // A downward pull from the start needs the handler's consent; with no handler set,
                // such a pull never begins.
                if (moveDown && !canMoveUp && (ptrHandler == null
                        || !ptrHandler.checkCanDoRefresh(this, contentView, headerView))) {
                    return super.dispatchTouchEvent(e);
                }
                // An upward move at the start falls through, so the content scrolls normally.
                if ((moveDown) || canMoveUp) {
                    if (!dragging) {
                        dragging = true;
                        // Children get one ACTION_CANCEL so they drop any press or scroll they had
                        // begun.
                        MotionEvent cancel = MotionEvent.obtain(e);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                    // For example, offsetY 5.88 becomes a 6px move.
                    movePos(Math.round(offsetY));
                    return true;
                }
                return super.dispatchTouchEvent(e);
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The touch flag is cleared before onRelease, so handlers already see
                // isUnderTouch() false.
                indicator.onRelease();
                if (dragging) {
                    dragging = false;
                    onRelease();
                    return true;
                }
                // The frame was not dragging, but the header is still out, for example after an
                // animation was stopped by the down. The release brings it back.
                if (indicator.hasLeftStartPosition()) {
                    onRelease();
                }
                return super.dispatchTouchEvent(e);
            default:
                return super.dispatchTouchEvent(e);
        }
    }

    private void movePos(int delta) {
        if (delta == 0) {
            return;
        }
        int to = indicator.getCurrentPosY() + delta;
        // Clamped at the start: at offset 5, a delta of -12 gives a target of -7, which becomes 0,
        // so the actual change is -5.
        if (to < PullIndicator.POS_START) {
            to = PullIndicator.POS_START;
        }
        int change = to - indicator.getCurrentPosY();
        indicator.setCurrentPos(to);
        // A clamped move that ends where it began changes nothing and notifies no one.
        if (change == 0) {
            return;
        }
        // PREPARE is entered only on the move that leaves exactly 0 while INIT; lastPos was set by
        // the setCurrentPos call just above.
        if (indicator.hasLeftStartPosition() && indicator.getLastPosY() == PullIndicator.POS_START
                && status == PTR_STATUS_INIT) {
            status = PTR_STATUS_PREPARE;
            pullHandlers.onPrepare(this);
        }
        if (headerView != null) {
            // The views are shifted directly instead of being laid out again; onLayout computes
            // the same positions from the offset.
            headerView.offsetTopAndBottom(change);
        }
        if (contentView != null) {
            contentView.offsetTopAndBottom(change);
        }
        invalidate();
        pullHandlers.onPositionChange(this, indicator.isUnderTouch(), status, indicator);
        // Returning to the start ends a pull or a finished refresh, but never a running one.
        if (indicator.isInStartPosition() && status != PTR_STATUS_LOADING) {
            tryToReset();
        }
    }

    private void onRelease() {
        // A refresh starts only from PREPARE at or past the threshold. A 100px header at ratio 1.2
        // needs 120px.
        if (status == PTR_STATUS_PREPARE && indicator.isOverOffsetToRefresh()) {
            startRefresh();
        }
        if (status == PTR_STATUS_LOADING) {
            if (keepHeaderWhenRefresh) {
                tryScrollBackTo(indicator.getHeaderHeight(), durationToClose);
            }
            // With a zero-height header there is nothing to keep shown, so it returns to the
            // start.
            if (!keepHeaderWhenRefresh || indicator.getHeaderHeight() == 0) {
                tryScrollBackTo(PullIndicator.POS_START, durationToCloseHeader);
            }
        } else {
            // PREPARE below the threshold, or COMPLETE, animates back; tryToReset runs when the
            // start is reached.
            tryScrollBackTo(PullIndicator.POS_START, durationToCloseHeader);
        }
    }

    private void startRefresh() {
        // Status is set before notifying, so handlers and onRefreshBegin already see
        // isRefreshing() true.
        status = PTR_STATUS_LOADING;
        pullHandlers.onBegin(this);
        if (ptrHandler != null) {
            ptrHandler.onRefreshBegin(this);
        }
    }

    /**
     * Ends the refresh started by a pull or autoRefresh() and closes the header.
     */
    public void refreshComplete() {
        if (status != PTR_STATUS_LOADING) {
            return;
        }
        status = PTR_STATUS_COMPLETE;
        pullHandlers.onComplete(this);
        // While the finger still holds the header out, nothing moves; the later release scrolls
        // back, since status is no longer LOADING.
        if (indicator.isInStartPosition()) {
            tryToReset();
        } else if (!indicator.isUnderTouch()) {
            tryScrollBackTo(PullIndicator.POS_START, durationToCloseHeader);
        }
    }

    /**
     * Shows the header and starts a refresh without a pull.
     */
    public void autoRefresh() {
        // Only from INIT, so repeated calls during a refresh do nothing.
        if (status != PTR_STATUS_INIT) {
            return;
        }
        status = PTR_STATUS_PREPARE;
        pullHandlers.onPrepare(this);
        startRefresh();
        // The header is scrolled to the refresh threshold, for example 120px, rather than to the
        // header height.
        tryScrollBackTo(indicator.getOffsetToRefresh(), durationToClose);
    }

    private void tryToReset() {
        // LOADING is never reset here, and INIT needs no reset.
        if ((status == PTR_STATUS_COMPLETE || status == PTR_STATUS_PREPARE) && indicator.isInStartPosition()) {
            pullHandlers.onReset(this);
            status = PTR_STATUS_INIT;
        }
    }

    private void tryScrollBackTo(int to, int duration) {
        // Cancels any pending animation so two scrolls never compete for the offset.
        removeCallbacks(scrollStep);
        scroller.forceFinished(true);
        int from = indicator.getCurrentPosY();
        if (from == to) {
            // Already at the target: no animation runs, and a reset is checked at once.
            onScrollFinished();
            return;
        }
        scroller.startScroll(0, from, 0, to - from, duration);
        post(scrollStep);
    }

    private void onScrollFinished() {
        if (indicator.isInStartPosition()) {
            tryToReset();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops further scroll steps from running on a detached view.
        removeCallbacks(scrollStep);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Other params are converted through generateLayoutParams, so the MarginLayoutParams casts
        // in onMeasure and onLayout always hold.
        return p instanceof PtrLayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new PtrLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new PtrLayoutParams(p);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new PtrLayoutParams(getContext(), attrs);
    }

    public static class PtrLayoutParams extends MarginLayoutParams {

        public PtrLayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public PtrLayoutParams(int width, int height) {
            super(width, height);
        }

        public PtrLayoutParams(MarginLayoutParams source) {
            super(source);
        }

        public PtrLayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
