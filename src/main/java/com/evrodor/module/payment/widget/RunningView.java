/*
 * Draws a horizontally scrolling strip by moving a source window across one bitmap resource. A
 * background ScrollThread adds 3 to scrollOffset every 20 ms once a first frame has been drawn,
 * then requests a redraw. onDraw turns the offset into the source rectangle, and onLayout sizes
 * the destination and centres the bitmap vertically. Scrolling starts on attach or when the view
 * turns visible, stops when it is hidden or detached, and restarts when the direction changes.
 * scrollOffset and drawing are written by one thread and read by the other.
 */
package com.evrodor.module.payment.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.evrodor.yeemiao.R;

import java.util.concurrent.TimeUnit;

public class RunningView extends View {

    public RunningView(Context context) {
        super(context);
        initBitmap();
    }

    public RunningView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBitmap();
    }

    /**
     * Left null, so the bitmap is drawn with default paint settings.
     */
    private Paint paint;

    private Bitmap bitmap;

    /**
     * Part of the bitmap that is copied; its horizontal bounds follow the scroll, its vertical
     * bounds are set in onLayout.
     */
    private Rect srcRect;

    /**
     * Where that part lands in the view; it covers the whole view unless the bitmap is shorter
     * than the view.
     */
    private Rect dstRect;

    private void initBitmap() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // No density scaling keeps the bitmap's pixel width, which the source-rectangle arithmetic
        // works in; RGB_565 drops alpha.
        options.inScaled = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pj_icon_pay_line, options);
        srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Stays empty until onLayout knows the view size.
        dstRect = new Rect(0, 0, 0, 0);
    }

    private ScrollThread scrollThread;

    /**
     * Runs 3, 6, … 111 and wraps to 0 when the next step would pass 112, so 114 is never drawn.
     */
    private int scrollOffset = 0;

    /**
     * Set by the first onDraw and never cleared; until then the thread keeps sleeping without
     * moving the offset.
     */
    private boolean drawing = false;

    /**
     * 0 starts at the bitmap's right end and shifts the window left; any other value starts at the
     * left edge and shifts it right.
     */
    private int direction = 0;

    public void setRunDirection(int direction) {
        if (direction != this.direction) {
            this.direction = direction;
            // The running thread is replaced so the next ticks use the new window; scrollOffset is
            // not reset.
            stopScrolling();
            updateRect();
            startScrolling();
        }
    }

    private void updateRect() {
        if (direction == 0) {
            // For example a 500 px wide bitmap in a 300 px view gives the window 200..500.
            srcRect.left = bitmap.getWidth() - getWidth();
            srcRect.right = bitmap.getWidth();
        } else {
            srcRect.left = 0;
            srcRect.right = getWidth();
        }
    }

    public void startScrolling() {
        // The old thread only has a flag cleared, so it may finish one more sleep and tick before
        // its loop ends.
        if (scrollThread != null) {
            scrollThread.terminate();
        }
        scrollThread = new ScrollThread();
        scrollThread.start();
    }

    public void stopScrolling() {
        if (scrollThread != null) {
            scrollThread.terminate();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The destination spans the whole view unless the vertical centring below shrinks it.
        dstRect.right = getWidth();
        dstRect.bottom = getHeight();
        // center the bitmap vertically, cropping the source or shrinking the destination
        if (bitmap.getHeight() - getHeight() > 0) {
            // Taller bitmap: crop the middle band, e.g. bitmap height 60 in a 40 px view gives
            // source rows 10..50.
            srcRect.top = (bitmap.getHeight() - getHeight()) / 2;
            srcRect.bottom = srcRect.top + getHeight();
        } else if (bitmap.getHeight() - getHeight() < 0) {
            // Shorter bitmap: draw it at full height in the middle, e.g. height 20 in a 40 px view
            // gives destination rows 10..30.
            dstRect.top = (getHeight() - bitmap.getHeight()) / 2;
            dstRect.bottom = dstRect.top + bitmap.getHeight();
        }
        // The horizontal window depends on getWidth, which is known only after layout.
        updateRect();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // At offset 0 the window from updateRect is used as is; otherwise it shifts, e.g.
        // direction 0, bitmap 500, view 300, offset 30 gives 170..470.
        if (scrollOffset != 0) {
            if (direction == 0) {
                srcRect.left = bitmap.getWidth() - getWidth() - scrollOffset;
                srcRect.right = bitmap.getWidth() - scrollOffset;
            } else {
                srcRect.left = scrollOffset;
                srcRect.right = getWidth() + scrollOffset;
            }
        }
        // Lets the scroll thread begin advancing the offset.
        drawing = true;
        canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A visibility change may call startScrolling again; that ends this thread first.
        startScrolling();
    }

    @Override
    protected void onVisibilityChanged(View v, int vis) {
        super.onVisibilityChanged(v, vis);
        // vis belongs to the view that changed, which may be an ancestor of this one.
        if (vis == VISIBLE) {
            startScrolling();
        } else {
            stopScrolling();
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopScrolling();
    }

    class ScrollThread extends Thread {

        /**
         * Cleared by terminate; the loop tests it once per 20 ms tick.
         */
        private boolean running = true;

        public void terminate() {
            running = false;
        }

        @Override
        public void run() {
            int unit = 3;
            while (running) {
                try {
                    TimeUnit.MILLISECONDS.sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (drawing) {
                    scrollOffset += unit;
                    if (scrollOffset > 112) {
                        scrollOffset = 0;
                    }
                    // postInvalidate is used because this runs off the UI thread.
                    postInvalidate();
                }
            }
        }
    }
}
