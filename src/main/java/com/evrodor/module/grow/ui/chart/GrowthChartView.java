/*
 * A GraphicalView that pans the chart sideways by touch and settles on a point of the source's
 * focus series. Scroll and fling gestures drive a Scroller, and computeScroll turns the Scroller's
 * pixel offsets into chart-coordinate shifts; simple drags shift the viewport directly. When a
 * gesture ends, snapToNearest aims at the x at defaultProportion of the viewport, and animateTo
 * animates the viewport until the nearest point sits there. Every x shift goes through
 * adjustViewport, which keeps the viewport inside the renderer's pan limits and recentres the y
 * range on the line's value at the view centre. The renderer's pan limits and axis ranges must be
 * set before construction, since they are read then.
 */
package com.evrodor.module.grow.ui.chart;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Scroller;

import com.evrodor.module.grow.ui.chart.listener.SelectListener;
import com.evrodor.module.grow.ui.chart.listener.ZoomListener;

import java.text.DecimalFormat;
import java.text.ParseException;

public class GrowthChartView extends org.achartengine.GraphicalView {

    private ChartView2 source;
    private org.achartengine.renderer.XYMultipleSeriesRenderer renderer;
    private GestureDetector gestureDetector;
    private Scroller scroller;
    /**
     * Scroller position in pixels at the last computeScroll step or onDown; the next step shifts
     * the viewport by the chart distance between it and the current position.
     */
    private float scrollX;
    private float scrollY;
    private float downX;
    private float downY;
    /**
     * Chart-coordinate shift of the last drag or scroll step; only the x part ever moves the
     * viewport.
     */
    double deltaX = 0;
    double deltaY = 0;
    private ValueAnimator animator;
    double scaleRatio = 1;
    /**
     * Previous finger x minus current, so it is positive when the finger moved left. animateTo
     * uses its sign to step past an already selected point, and snapToNearest resets it to 0.
     */
    private float lastDeltaX;
    /**
     * Axis ranges at construction, as [minX, maxX, minY, maxY]. Its width sets the snap offset and
     * the pixel ratio in onFling and onDown, and its y span sets the height kept by
     * adjustViewport.
     */
    private double[] initialRange;
    private ZoomListener animationListener;
    /**
     * Set while a snap animation is pending or running, so computeScroll and ACTION_UP do not
     * start another; cleared when the Scroller or a drag moves the chart.
     */
    private boolean animating = false;
    /**
     * computeScroll snaps only when this is ACTION_UP.
     */
    private int lastAction = -1;
    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            lastDeltaX = distanceX;
            if (renderer.isPanEnabled()) {
                // Starting from the scroller's final position makes consecutive scroll events add
                // up; the invalidate leads to computeScroll, which applies the movement.
                scroller.startScroll(
                        scroller.getFinalX(),
                        scroller.getFinalY(),
                        (int) distanceX,
                        (int) distanceY
                );
                invalidate();
                return true;
            }
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            Rect bounds = source.getScreenR();
            if (bounds == null) {
                return true;
            }


            // The pixel width of the whole pannable range is the view width scaled by pan range
            // over initial range. A 1000 px view with initial range 0 to 10 and pan limits 0 to 30
            // gives 3000 px, so the fling may travel from 0 to 2000 px; y stays at 0.
            double[] xRange = renderer.getPanLimits();
            double zoomRangeX = xRange[1] - xRange[0];
            double barWidth = bounds.right - bounds.left;
            double barRangeX = initialRange[1] - initialRange[0];

            double ratio = barWidth / barRangeX;
            double maxX = ratio * zoomRangeX;
            scroller.fling(
                    scroller.getFinalX(),
                    scroller.getFinalY(),
                    (int) -velocityX,
                    (int) velocityY,
                    0,
                    (int) (maxX - (bounds.right - bounds.left)),
                    0,
                    0
            );

            invalidate();

            return true;
        }


        @Override
        public boolean onDown(MotionEvent e) {


            // A new touch clears the selection and highlight, then sets the scroller to the pixel
            // offset matching the current viewport, so the next scroll or fling starts where the
            // chart actually is.
            selectIndex = -1;
            source.setHighlightEnabled(false);
            Rect bounds = source.getScreenR();
            if (bounds != null) {
                double[] xRange = renderer.getPanLimits();
                double zoomRangeX = xRange[1] - xRange[0];
                double barWidth = bounds.right - bounds.left;
                double barRangeX = initialRange[1] - initialRange[0];

                double ratio = barWidth / barRangeX;
                double maxX = ratio * zoomRangeX;

                double[] currentXRange = getBounds(0);

                // The left edge is mapped linearly from the pan limits onto 0 to the largest pixel
                // offset; with the onFling numbers and a left edge at 15, the offset is 2000 * 15
                // / 30 = 1000.
                double scrollX = (maxX - (bounds.right - bounds.left)) * (currentXRange[0] - xRange[0]) / (xRange[1] - xRange[0]);
                scroller.setFinalX((int) scrollX);
                scroller.setFinalY(0);
            }

            GrowthChartView.this.scrollX = (float) scroller.getFinalX();
            scrollY = (float) scroller.getFinalY();

            if (animationListener != null) {
                animationListener.onReset();
            }

            return true;
        }
    };

    public GrowthChartView(Context context, ChartView2 source) {
        super(context, source);
        this.source = source;
        this.renderer = this.source.getRenderer();
        scroller = new Scroller(getContext());
        gestureDetector = new GestureDetector(context, gestureListener);
        gestureDetector.setIsLongpressEnabled(false);
        this.setLongClickable(false);
        // Every later snap offset and y recentring is measured against this range, so the axis
        // range must already be set.
        initialRange = getBounds(0);
        double[] xRange = renderer.getPanLimits();
        // Ratio of the room above the initial y maximum to the room beyond the initial x maximum,
        // both taken from the pan limits.
        scaleRatio = (xRange[3] - initialRange[3]) / (xRange[1] - initialRange[1]);
    }

    @Override
    public void computeScroll() {
        // While the scroller moves, each frame converts the old and new pixel offsets to chart x
        // and shifts the viewport by the difference, with negative offsets clamped to 0. Once it
        // stops after a finger lift, one snap starts, and animateTo sets animating, which blocks
        // further snaps.
        if (scroller.computeScrollOffset()) {
            animating = false;
            float x = scroller.getCurrX();

            x = Math.max(x, 0);

            float y = scroller.getCurrY();

            double[] lastPoint = source.toRealPoint(scrollX, scrollY, 0);
            double[] currentPoint = source.toRealPoint(x, y, 0);

            deltaX = currentPoint[0] - lastPoint[0];
            deltaY = currentPoint[1] - lastPoint[1];

            adjustViewport(deltaX);
            scrollX = x;
            scrollY = y;
        } else if (!scroller.computeScrollOffset() && lastAction == MotionEvent.ACTION_UP && !this.animating) {
            snapToNearest();
        }
    }

    public void setAnimationListener(ZoomListener animationListener) {
        this.animationListener = animationListener;
    }

    private SelectListener tipListener;

    public void setTipListener(SelectListener tipListener) {
        this.tipListener = tipListener;
    }


    /**
     * Hit testing uses the stored touch position, which ACTION_DOWN and horizontal drags update,
     * rather than the current event.
     */
    @Override
    public org.achartengine.model.SeriesSelection getCurrentSeriesAndPoint() {
        return source.getSeriesAndPointForScreenCoordinate(new org.achartengine.model.Point(downX, downY));
    }

    @Override
    public double[] toRealPoint(int scale) {
        return source.toRealPoint(downX, downY, scale);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With scrolling turned off, every touch is reported as not handled.
        if (!scrollable) {
            return false;
        }
        if (animator != null && animator.isRunning()) {
            //ignore touch while the animation is running...
            return true;
        }

        lastAction = event.getAction();

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP && !scroller.computeScrollOffset() && !animating) {

            snapToNearest();

            animating = true;
        }


        // When the stored position hits a series point, the event is consumed before the gesture
        // detector and the drag code see it; the tip listener fires on the lift.
        if (getCurrentSeriesAndPoint() != null) {
            if (tipListener != null && event.getAction() == MotionEvent.ACTION_UP) {
                tipListener.onSelect();
            }
            return true;
        }

        if (renderer != null
                && (renderer.isPanEnabled() || renderer.isZoomEnabled())
                && gestureDetector.onTouchEvent(event)) {
            return true;
        }

        // Reached only for events the gesture detector did not consume. A mostly horizontal move
        // shifts the viewport and keeps the parent from intercepting; a mostly vertical move lets
        // the parent take the gesture.
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            source.setHighlightEnabled(false);
            animating = false;
            float x = event.getX();
            float y = event.getY();
            double[] lastPoint = source.toRealPoint(x, y, 0);
            // Start minus current, so moving the finger right gives a negative delta and the
            // viewport moves left, keeping the content under the finger.
            double[] currentPoint = source.toRealPoint(downX, scrollY, 0);
            deltaX = currentPoint[0] - lastPoint[0];
            deltaY = currentPoint[1] - lastPoint[1];
            lastDeltaX = downX - x;
            if (Math.abs(downX - x) > Math.abs(downY - y)) {
                adjustViewport(deltaX);
                downX = x;
                downY = y;
                getParent().requestDisallowInterceptTouchEvent(true);
            } else {
                getParent().requestDisallowInterceptTouchEvent(false);
            }
        }
        return true;
    }

    /**
     * The target is the x at defaultProportion across the current viewport; a viewport of 10 to 20
     * with 0.5 gives 15.
     */
    private void snapToNearest() {
        double[] curXRange = getBounds(0);
        double curXRangeRange = curXRange[1] - curXRange[0];
        animateTo(curXRangeRange * defaultProportion + curXRange[0]);
        lastDeltaX = 0;
    }

    // Scrolls so that the data point nearest to targetX sits at the default proportion of the view.
    public void animateTo(double targetX) {
        // The offset is defaultProportion of the initial width, not the current one; with an
        // initial range of 0 to 10 and 0.5, the chosen point ends 5 units from the left edge.
        double keyX = formatDouble(targetX, "0.00");
        animating = true;
        boolean need = false;
        double[] curXRange = getBounds(0);
        int count = source.getFocusSeries().getItemCount();
        double calculatedX = initialRange[0];
        double xRangeRange = (initialRange[1] - calculatedX) * defaultProportion;

        // Picks the first point at or past keyX, or the one before it when that one is strictly
        // closer, so ties go to the later point. If the pick is already selected, it steps one
        // point in the last drag's direction and is clamped into the series. A keyX past every
        // point picks the last one.
        for (int i = 0; i < count; i++) {

            double x = source.getFocusSeries().getX(i);
            if (x >= keyX && i == 0) {
                need = true;
                this.selectIndex = i;
                lastSelectIndex = i;
                calculatedX = x - xRangeRange;
                break;
            } else if (x >= keyX) {
                int prevIndex = i - 1;
                if (prevIndex >= 0 && keyX - source.getFocusSeries().getX(prevIndex) < x - keyX) {
                    i = prevIndex;
                }
                if (i == this.lastSelectIndex) {
                    if (lastDeltaX > 0) {
                        i++;
                    } else if (lastDeltaX < 0) {
                        i--;
                    }
                }
                if (i < 0) {
                    i = 0;
                } else if (i >= count) {
                    i = count - 1;
                }
                x = source.getFocusSeries().getX(i);
                need = true;
                this.selectIndex = i;
                lastSelectIndex = i;
                calculatedX = x - xRangeRange;
                break;
            } else if (i == count - 1) {
                need = true;
                this.selectIndex = i;
                lastSelectIndex = i;
                calculatedX = x - xRangeRange;
                break;
            }
        }
        // Only an empty focus series gets here; the highlight stays on, nothing is selected, and
        // keyX itself is placed at the offset.
        if (!need) {
            source.setHighlightEnabled(true);
            this.selectIndex = -1;
            calculatedX = keyX - xRangeRange;
        }
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        double len = calculatedX - curXRange[0];
        // Allows 250 ms per half unit of travel in either direction. A move of 1.2 gives ceil(2.4)
        // = 3 steps and 750 ms, and a move of -1.2 gives ceil(-2.4) = -2 and 500 ms; anything over
        // 800 ms becomes 900 ms.
        int count2 = (int) Math.ceil(len / 0.50d);
        animator = ValueAnimator.ofFloat(
                (float) curXRange[0],
                (float) calculatedX
        );
        long duration = 250 * Math.abs(count2);
        if (duration > 800) {
            duration = 900;
        }
        animator.setDuration(duration);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                source.setHighlightEnabled(true);
                source.setSelectedIndex(selectIndex);
                repaint();
                if (animationListener != null) {
                    animationListener.onZoom(selectIndex);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.addUpdateListener(
                new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // Each frame moves by the gap between the animated left edge and the
                        // actual one, so the viewport tracks the animated value instead of summing
                        // increments.
                        double[] range = getBounds(0);
                        double deltaX = (double) ((Float) animation
                                .getAnimatedValue()).floatValue() - range[0];
                        adjustViewport(deltaX);
                    }
                }
        );
        animator.start();
    }

    /**
     * x moves only when both new edges stay inside the pan limits; otherwise it stays put. The y
     * range is recentred either way, exceptions are printed and swallowed, and the view always
     * repaints.
     */
    private void adjustViewport(double deltaX) {
        try {
            double[] curXRange = getBounds(0);
            double[] maxXRange = renderer.getPanLimits();
            boolean leftAvailable = maxXRange[0] <= curXRange[0] + deltaX;
            boolean rightAvailable = maxXRange[1] >= curXRange[1] + deltaX;
            double left = curXRange[0];
            double right = curXRange[1];
            if (leftAvailable && rightAvailable) {
                left = curXRange[0] + deltaX;
                right = curXRange[1] + deltaX;
                setXRange(left, right, 0);
            }
            double centerX = formatDouble((right - left) / 2 + left, "0.00");
            double minY = initialRange[2];
            double maxY = initialRange[3];
            double rangeY = (maxY - minY) / 2;
            double keyX = centerX;
            int count = source.getFocusSeries().getItemCount();
            // Center the y range on the line value interpolated at the view's center
            for (int k = 0; k < count; k++) {
                double x = source.getFocusSeries().getX(k);
                x = formatDouble(x, "0.00");
                double y = source.getFocusSeries().getY(k);
                y = formatDouble(y, "0.00");

                if (x >= keyX && k == 0) {
                    minY = y - rangeY;
                    maxY = y + rangeY;
                    break;
                } else if (x >= keyX) {
                    double oldX = source.getFocusSeries().getX(k - 1);
                    double oldY = source.getFocusSeries().getY(k - 1);
                    // For example, points (2, 10) and (4, 14) with the centre at 3 give 12, and an
                    // initial y range of 0 to 20 then gives a new range of 2 to 22.
                    minY = oldY + (y - oldY) * ((keyX - oldX) / (x - oldX));
                    maxY = minY + rangeY;
                    minY = minY - rangeY;
                    break;
                }
            }


            // minY still at its initial value means no point lies at or past the centre, or the
            // value matched by chance. This second pass also extrapolates from the last two points
            // when the centre lies beyond the last point.
            if (minY == initialRange[2]) {
                count = source.getFocusSeries().getItemCount();
                for (int k = 0; k < count; k++) {
                    double x = source.getFocusSeries().getX(k);
                    double y = source.getFocusSeries().getY(k);
                    if (x >= keyX && k == 0) {
                        break;
                    } else if (x >= keyX || (k == count - 1 && k != 0)) {
                        double oldX = source.getFocusSeries().getX(k - 1);
                        double oldY = source.getFocusSeries().getY(k - 1);
                        double keyY = oldY + (y - oldY) * ((keyX - oldX) / (x - oldX));
                        minY = keyY - rangeY;
                        maxY = keyY + rangeY;
                        break;
                    }
                }
            }
            // A range reaching below the initial minimum falls back to the full initial y range.
            // The result is applied only if it lies inside the y pan limits.
            if (minY < initialRange[2]) {
                minY = initialRange[2];
                maxY = initialRange[3];
            }

            boolean topAvailable = maxXRange[2] <= minY;
            boolean bottomAvailable = maxXRange[3] >= maxY;
            if (topAvailable && bottomAvailable) {
                setYRange(minY, maxY, 0);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        repaint();
    }

    /**
     * Every caller indexes this array as [minX, maxX, minY, maxY].
     */
    public double[] getBounds(int scale) {
        return new double[]{renderer.getXAxisMin(scale), renderer.getXAxisMax(scale),
                renderer.getYAxisMin(scale), renderer.getYAxisMax(scale)};
    }

    public void setXRange(double minX, double maxX, int scale) {
        renderer.setXAxisMin(minX, scale);
        renderer.setXAxisMax(maxX, scale);
    }

    public void setYRange(double minY, double maxY, int scale) {
        renderer.setYAxisMin(minY, scale);
        renderer.setYAxisMax(maxY, scale);
    }

    /**
     * Rounds to the pattern's decimals by formatting and parsing back, and returns the input on a
     * parse failure.
     */
    private double formatDouble(double value, String formater) {
        DecimalFormat format = new DecimalFormat(formater);
        try {
            value = format.parse(format.format(value)).doubleValue();
        } catch (ParseException exception) {
            exception.printStackTrace();
        }
        return value;
    }

    /**
     * Focus-series index picked by the last snap, or -1 when none is selected; each new touch
     * resets it.
     */
    protected int selectIndex = -1;

    public int getSelectIndex() {
        return selectIndex;
    }

    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
    }

    /**
     * The previous snap's pick; animateTo compares against it to decide whether to step to a
     * neighbour.
     */
    protected int lastSelectIndex = -1;

    public void setLastSelectIndex(int lastSelectIndex) {
        this.lastSelectIndex = lastSelectIndex;
    }

    private boolean scrollable = true;

    public void setCanScrollable(boolean canScrollable) {
        scrollable = canScrollable;
    }

    /**
     * Fraction across the view where snapToNearest aims, and the fraction of the initial width
     * that animateTo leaves left of a snapped point.
     */
    private float defaultProportion = 0.5f;

    public void setDefaultProportionX(float proportion) {
        defaultProportion = proportion;
    }
}
