/*
 * Animates a looping strip by drawing a moving slice of one decoded drawable into the view. A
 * background RunThread ticks about every 20 ms, advances the shared drawOffSet and posts a redraw,
 * and onDraw turns that offset into a new source rectangle for drawBitmap. onLayout sizes the
 * destination, centres the image vertically and sets the starting slice. The thread starts on
 * attach, on becoming visible and on a direction change, and stops on detach or when hidden.
 */
package com.evrodor.yeemiao.widget;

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

/**
 * 描述：渐变流动View
 */
public class RunningView extends View {

    /**
     * bitmapRect is the slice cut from the bitmap and drawRect is where it lands in the view;
     * layout and draw change both in place.
     */
    private Rect bitmapRect, drawRect;
    private Bitmap bitmap;
    private int drawOffSet = 0;
    /**
     * Set by the first onDraw; until then the thread sleeps without advancing the offset.
     */
    private boolean afterDraw = false;
    private RunThread runThread;
    private Paint paint;
    /**
     * 0 starts at the bitmap's right edge and moves the slice leftwards; any other value starts at
     * the left edge and moves rightwards.
     */
    private int runDirection = 0;

    public RunningView(Context context) {
        super(context);
        init();
    }

    public RunningView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        BitmapFactory.Options bitmapOption = new BitmapFactory.Options();
        bitmapOption.inScaled = false;
        bitmapOption.inPreferredConfig = Bitmap.Config.RGB_565;
        bitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.pj_icon_pay_line, bitmapOption);
        bitmapRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawRect = new Rect(0, 0, 0, 0);
    }

    public void setRunDirection(int direction) {
        if (direction != runDirection) {
            runDirection = direction;
            stopRunning();
            // 初始化入口，按照方向，呈现对对应的状态
            initRunDirection();
            startRunning();
        }
    }

    private void initRunDirection() {
        // 初始化入口，按照方向，呈现对对应的状态
        if (runDirection == 0) {
            // Rightmost view-width slice; e.g. a bitmap 500 wide in a view 300 wide gives
            // 200..500.
            bitmapRect.left = bitmap.getWidth() - this.getWidth();
            bitmapRect.right = bitmap.getWidth();
        } else {
            bitmapRect.left = 0;
            bitmapRect.right = this.getWidth();
        }
    }

    public void startRunning() {
        if (runThread != null) {
            runThread.stopRunning();
        }
        runThread = new RunThread();
        runThread.start();
    }

    public void stopRunning() {
        if (runThread != null) {
            runThread.stopRunning();
        }
    }

    class RunThread extends Thread {
        private boolean isRunning = true;

        public void stopRunning() {
            isRunning = false;
        }

        @Override
        public void run() {
            // The offset cycles 0, 3, ..., 111 and resets to 0 once 114 exceeds 112, so one loop
            // is about 38 ticks.
            while (isRunning) {
                try {
                    TimeUnit.MILLISECONDS.sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (afterDraw) {
                    RunningView.this.drawOffSet += 3;
                    if (drawOffSet > 112) {
                        RunningView.this.drawOffSet = 0;
                    }
                    RunningView.this.postInvalidate();
                }
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        drawRect.right = this.getWidth();
        drawRect.bottom = this.getHeight();
        // Example: a bitmap 40 tall in a view 30 tall crops source rows 5..35, and one 20 tall in
        // a view 30 tall is drawn at rows 5..25; equal heights use both rectangles' full height.
        if (bitmap.getHeight() - this.getHeight() > 0) {
            bitmapRect.top = (bitmap.getHeight() - this.getHeight()) / 2;
            bitmapRect.bottom = bitmapRect.top + this.getHeight();
        } else if (bitmap.getHeight() - this.getHeight() < 0) {
            drawRect.top = (this.getHeight() - bitmap.getHeight()) / 2;
            drawRect.bottom = drawRect.top + bitmap.getHeight();
        }
        // 初始化入口，按照方向，呈现对对应的状态
        initRunDirection();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // At offset 0 the slice stays where it was last set. Direction 0 with bitmap 500, view 300
        // and offset 6 gives source 194..494; the other direction gives 6..306. The slice stays
        // inside the bitmap only while its width is at least the view width plus 111.
        if (drawOffSet != 0) {
            // 计算变化位置
            if (runDirection == 0) {
                bitmapRect.left = (bitmap.getWidth() - this.getWidth())
                        - drawOffSet;
                bitmapRect.right = bitmap.getWidth() - drawOffSet;
            } else {
                bitmapRect.left = drawOffSet;
                bitmapRect.right = this.getWidth() + drawOffSet;
            }
        }
        afterDraw = true;
        canvas.drawBitmap(bitmap, bitmapRect, drawRect, paint);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startRunning();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE) {
            startRunning();
        } else {
            stopRunning();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopRunning();
    }
}
