/*
 * One highlighted step of an on-screen guide. It tracks a target view, works out the target's
 * bounds in the overlay's coordinates, draws the highlight shape onto a mask canvas and lazily
 * inflates the hint view placed beside the target. GuideOverlay drives it: updateBounds must run
 * before draw or layout read centerX and centerY, which stay -1 until then. scheduleHide posts a
 * task that advances the overlay after three seconds, and cancelHide removes that task. Subclasses
 * change the highlight area, corner radius and mask use by overriding getHighlightRect, getOffset
 * and shouldShowMask.
 */
package com.evrodor.module.main.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;

public class GuideItem<T extends View> {

    protected T target;
    public Rect bounds = new Rect();
    public int spread = 0;

    public int centerX = -1;
    public int centerY = -1;
    public boolean centerOnTarget = false;
    public boolean hasLaidOut = false;
    public GuideOverlay.GuideShape shape = GuideOverlay.GuideShape.RECTANGULAR;
    public GuideOverlay.GuidePosition position = GuideOverlay.GuidePosition.BOTTOM;

    protected int layoutId = -1;
    protected View view;


    private int offset;
    protected GuideOverlay overlay;
    /**
     * Built with the no-arg constructor, so it posts to the looper of the thread that creates the
     * item; that thread must have a looper.
     */
    private Handler handler = new Handler();

    private final long delayMillis = 3 * 1000;

    public void setOverlay(GuideOverlay overlay) {
        this.overlay = overlay;
    }

    /**
     * Auto-advance: when the delay expires, the overlay moves to its next step just as a tap
     * would; nothing happens if setOverlay was never called.
     */
    private class HideTask implements Runnable {

        @Override
        public void run() {
            if (overlay != null) {
                overlay.next();
            }
        }
    }

    private HideTask hideTask = new HideTask();


    private GuideItemListener itemListener;

    public void setItemListener(GuideItemListener itemListener) {
        this.itemListener = itemListener;
    }

    public GuideItem(T target, int layoutId, GuideOverlay.GuideShape shape, GuideOverlay.GuidePosition position, boolean centerOnTarget) {
        this.target = target;
        this.layoutId = layoutId;
        this.shape = shape;
        this.position = position;
        this.centerOnTarget = centerOnTarget;
    }

    /**
     * Both positions are window coordinates, so subtracting the overlay's origin gives
     * overlay-relative bounds. With the overlay at (0, 72) and a 200×80 target at (40, 300),
     * bounds become (40, 228, 240, 308). A highlight rect is taken as relative to the target's
     * top-left corner.
     */
    public void computeBounds(GuideOverlay overlay) {
        int[] location = new int[2];
        overlay.getLocationInWindow(location);

        int[] targetLocation = new int[2];
        target.getLocationInWindow(targetLocation);

        targetLocation[0] -= location[0];
        targetLocation[1] -= location[1];


        Rect highlightRect = getHighlightRect();
        if (highlightRect == null) {
            bounds.set(targetLocation[0], targetLocation[1], targetLocation[0] + target.getWidth(), targetLocation[1] + target.getHeight());
        } else {
            bounds.set(targetLocation[0] + highlightRect.left, targetLocation[1] + highlightRect.top, targetLocation[0] + highlightRect.right, targetLocation[1] + highlightRect.bottom);
        }
    }

    /**
     * Inflated once and cached; a layoutId of -1 means no hint view, and null is returned.
     */
    public View createView(Context context) {
        if (view == null && layoutId != -1)
            view = LayoutInflater.from(context).inflate(layoutId, null);
        return view;
    }

    public View getView() {
        return view;
    }


    public void scheduleHide() {
        handler.postDelayed(hideTask, delayMillis);
    }

    public void cancelHide() {
        handler.removeCallbacks(hideTask);
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getOffset() {
        return offset;
    }

    /**
     * The circle's radius is half the larger side plus spread, e.g. 100 for 200×80 bounds. The
     * ellipse ignores bounds and always spans 300×100 around the center. The rectangle grows by
     * spread on every side and uses getOffset() as its corner radius.
     */
    public void draw(Canvas canvas, Paint paint) {
        RectF rectF = new RectF();
        switch (shape) {

            case CIRCULAR:
                canvas.drawCircle(centerX, centerY, Math.max(bounds.width() / 2, bounds.height() / 2) + spread, paint);
                break;
            case ELLIPSE:
                rectF.left = centerX - 150;
                rectF.top = centerY - 50;
                rectF.right = centerX + 150;
                rectF.bottom = centerY + 50;
                canvas.drawOval(rectF, paint);
                break;
            case RECTANGULAR:
                rectF.left = bounds.left - spread;
                rectF.top = bounds.top - spread;
                rectF.right = bounds.right + spread;
                rectF.bottom = bounds.bottom + spread;
                canvas.drawRoundRect(rectF, getOffset(), getOffset(), paint);
                break;
        }
    }


    public void setSpread(int spread) {
        this.spread = spread;
    }

    public Rect getHighlightRect() {
        return null;
    }

    public boolean shouldShowMask() {
        return false;
    }

    /**
     * Does nothing unless centerOnTarget is set and a target exists. hasLaidOut only ever turns
     * true here, once the target has a non-zero size. Bounds are recomputed even while that size
     * is still zero.
     */
    public void updateBounds(GuideOverlay overlay) {
        if (target != null && centerOnTarget) {
            if (target.getHeight() > 0 && target.getWidth() > 0) {
                hasLaidOut = true;
            }
            computeBounds(overlay);
            centerX = bounds.centerX();
            centerY = bounds.centerY();
        }
    }

    public interface GuideItemListener {
        void onLayoutChanged(View overlay);
    }
}
